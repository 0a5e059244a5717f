import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * readFrom must read the same fields, in the same order and types, that writeTo wrote.
 */
public interface Persistable {

	/**
	 * Method to serialize data.
	 * 
	 * @param out
	 *          the output stream
	 * @exception IOException
	 *              if writing fails
	 */
	public void writeTo(DataOutputStream out) throws IOException;

	/**
	 * Method to de-serialize data.
	 * 
	 * @param in
	 *          the input stream
	 * @exception IOException
	 *              if reading fails
	 */
	public void readFrom(DataInputStream in) throws IOException;

} // public interface Persistable
