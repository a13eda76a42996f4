package unnamed;

/**
 * Stand-in for AppLovin's description of one mediated ad network.
 */
public class MediatedNetwork {

    public enum NetworkStatus {
        READY, DISABLED, MISSING
    }

    public final String name;
    public final NetworkStatus status;
    public final SdkContext sdk;

    public MediatedNetwork(String name, NetworkStatus status, SdkContext sdk) {
        this.name = name;
        this.status = status;
        this.sdk = sdk;
    }

    public String getName() {
        return name;
    }

    public NetworkStatus getStatus() {
        return status;
    }

    public SdkContext getSdk() {
        return sdk;
    }
}
