// Stand-in for Fetch2's fetch2core.Func (com.tonyodev.fetch2:fetch2core), which is not served here:
// a callback that receives one result on the main thread.
package com.tonyodev.fetch2core;

public interface Func<R> {
    void call(R result);
}
