// Stand-in for Fetch2's NetworkType, which is not served here: downloads run on any network.
package com.tonyodev.fetch2;

public enum NetworkType {ALL}
