/* Stand-in for the client's progress monitor part. */
package com.quaneria.progress;

public class ProgressMonitorPartEx {

   public interface a {
   }
}
