/*
 * Supplies a push identifier and an application identifier as strings.
 */
package unnamed;

public interface PushIdentity {
    String getPid();
    String getAppId();
}
