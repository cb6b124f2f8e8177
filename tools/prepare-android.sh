#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to target/aar-files (their classes onto the class path),
# links src/main/res with theirs through aapt into R classes and target/resources.ap_, and
# writes the test_config.properties through which Robolectric finds the app's resources.
# The second argument picks the app: noir ("IR Remote"), audio or network. Each of the other two
# links its app_name from src/<flavor>/res in front of src/main/res and gets its own file-provider
# authority in target/AndroidManifest.xml, the manifest that aapt and Robolectric read.
set -euo pipefail
framework=$1
flavor=${2:-noir}
top=$(pwd)
t=$top/target
case $flavor in
  noir) app=irplus ;;
  audio) app=irpluswave ;;
  network) app=irpluslan ;;
  *) echo "unknown flavor: $flavor (noir, audio or network)" >&2; exit 1 ;;
esac
mkdir -p "$t/aar" "$t/classes" "$t/test-classes/com/android/tools" "$t/generated-sources/r"
overlay=()
[ -d "src/$flavor/res" ] && overlay=(-S "src/$flavor/res")
sed "s/net\.lorronix\.android\.irplus\.fileprovider/net.lorronix.android.$app.fileprovider/" \
  src/main/AndroidManifest.xml > "$t/AndroidManifest.xml"
resdirs=() packages=()
for aar in "$t"/aar-files/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$t/aar/$name
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
    # androidx.test:monitor is needed by the tests only
    dest=$t/classes; [[ $name == monitor-* ]] && dest=$t/test-classes
    [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$dest" -x 'META-INF/*'
  fi
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    resdirs+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
  fi
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M "$t/AndroidManifest.xml" "${overlay[@]}" -S src/main/res "${resdirs[@]}" \
  -A src/main/assets -I "$framework" -J "$t/generated-sources/r" -F "$t/resources.ap_" \
  --extra-packages "$extra"
cat > "$t/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$t/resources.ap_
android_merged_manifest=$t/AndroidManifest.xml
android_merged_assets=$top/src/main/assets
android_custom_package=net.lorronix.android.irplus
PROPS
