/*
 * Notifies fileName's listeners from the executor rather than the receiver.
 */
package unnamed

class FileUpdateTask(private val fileName: String?) : Runnable {

    override fun run() {
        CloudManager.dispatchFileUpdate(fileName)
    }
}
