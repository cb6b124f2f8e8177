/*
 * Collects IrSendTask objects so they can be cancelled together or checked for whether any of them
 * has sent.
 */
package net.lorronix.android.irplus;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class TaskList {
   public List tasks = new ArrayList();

   public void add(IrSendTask task) {
      this.tasks.add(task);
   }

   public void cancelAll() {
      Iterator iterator = this.tasks.iterator();

      while(iterator.hasNext()) {
         IrSendTask task = (IrSendTask)iterator.next();
         // Every task is cancelled before the list is emptied, so hasSent returns false afterwards
         // until new tasks are added.
         task.cancel(true);
      }

      this.tasks.clear();
   }

   public boolean hasSent() {
      Iterator iterator = this.tasks.iterator();

      while(iterator.hasNext()) {
         IrSendTask task = (IrSendTask)iterator.next();
         // Returns true at the first task whose sent flag is set; an empty list gives false.
         if(task.sent) {
            return true;
         }
      }

      return false;
   }
}
