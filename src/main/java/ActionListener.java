/**
 * Receives a dialog's close notice, or its result as a key value plus text.
 */
public interface ActionListener {

	public void onClose();
	
	public void onResult(String keyValue, String dialogText);
}
