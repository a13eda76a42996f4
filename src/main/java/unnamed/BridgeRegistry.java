/*
 * Holds one static bridge slot; get returns null until it is set.
 */
package unnamed;

public class BridgeRegistry {

	private static XappBridge bridge;

	public static void setBridge(XappBridge aBridge) {
		bridge = aBridge;
	}

	public static XappBridge getBridge() {
		return bridge;
	}

}
