// Stand-in for the BeeCloud pay SDK (cn.beecloud.async.BCResult), which no Maven registry serves.
// The result type handed to BCCallback.done; BCPayResult is the only kind the stand-in makes.
package cn.beecloud.async;

public interface BCResult {
}
