/*
 * CloudManager.init registers this with CloudReadyNotifier; it declares no members of its own.
 */
package unnamed

object ReadyCallback : CloudReadyNotifier.Callback {

}
