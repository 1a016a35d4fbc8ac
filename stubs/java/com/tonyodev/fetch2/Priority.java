// Stand-in for Fetch2's Priority, which is not served here.
package com.tonyodev.fetch2;

public enum Priority {NORMAL, HIGH}
