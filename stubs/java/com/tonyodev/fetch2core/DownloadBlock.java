// Stand-in for Fetch2's fetch2core.DownloadBlock, which is not served here. The stand-in fetches
// each file over one connection and hands out no blocks, so the type has no members.
package com.tonyodev.fetch2core;

public interface DownloadBlock {
}
