/*
 * Tests a simple glob pattern against two sample inputs. Each press of execute reads the three
 * fields again, compiles the first as a PatternMatcher pattern and writes both results to the
 * output field.
 */
package net.lorronix.android.irplus;

import android.os.Bundle;
import android.os.PatternMatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

public class DebugActivity extends BaseActivity {

  private void runMatch() {
    EditText pattern = (EditText) findViewById(R.id.debug_input);
    EditText match = (EditText) findViewById(R.id.debug_input2);
    EditText mismatch = (EditText) findViewById(R.id.debug_input3);
    // '*' and '.' act as wildcards.
    PatternMatcher patternMatcher = new PatternMatcher(pattern.getText().toString(), PatternMatcher.PATTERN_SIMPLE_GLOB);
    boolean matchResult = patternMatcher.match(match.getText().toString());
    boolean mismatchResult = patternMatcher.match(mismatch.getText().toString());

    TextView result = (TextView) findViewById(R.id.debug_output);
    // The first result is for the second field and the second for the third; pattern "a*" with
    // "aaa" and "b" gives "true|false".
    result.setText(Boolean.toString(matchResult) + "|" + Boolean.toString(mismatchResult));
  }

  private void onExecuteClick(View view) {
    runMatch();
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_debug);
    (findViewById(R.id.debug_execute)).setOnClickListener(view -> onExecuteClick(view));
  }
}
