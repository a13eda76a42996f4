/*
 * Checked exception that register reports when a registration id is refused.
 */
package unnamed;

public class RegistrationException extends Exception {
	
    private static final long serialVersionUID = 1L;

    public RegistrationException(String detailMessage) {
        super(detailMessage);
    }
}
