import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.Date;
import java.util.Vector;

/**
 * Writes and reads what the application stores: null, String, Vector (of these), Calendar and
 * Persistable objects. Each value starts with a type byte.
 */
public class ObjectSerializer {

	private static final byte NULL = 0, STRING = 1, VECTOR = 2, CALENDAR = 3, PERSISTABLE = 4;

	/**
	 * A Persistable is written as its class name, then its own writeTo.
	 * 
	 * @exception IOException
	 *              if writing fails or the object is of no stored type
	 */
	public static void writeObject(Object o, DataOutputStream out) throws IOException {
		if (o == null) {
			out.writeByte(NULL);
		} else if (o instanceof String) {
			out.writeByte(STRING);
			out.writeUTF((String) o);
		} else if (o instanceof Vector) {
			Vector v = (Vector) o;
			out.writeByte(VECTOR);
			out.writeInt(v.size());
			for (int i = 0; i < v.size(); i++)
				writeObject(v.elementAt(i), out);
		} else if (o instanceof Calendar) {
			out.writeByte(CALENDAR);
			out.writeLong(((Calendar) o).getTime().getTime());
		} else if (o instanceof Persistable) {
			out.writeByte(PERSISTABLE);
			out.writeUTF(o.getClass().getName());
			((Persistable) o).writeTo(out);
		} else {
			throw new IOException("cannot store " + o.getClass().getName());
		}
	} // public static void writeObject(Object o, DataOutputStream out)

	/**
	 * @exception IOException
	 *              if the data ends early, or holds an unknown type or class
	 */
	public static Object readObject(DataInputStream in) throws IOException {
		byte type = in.readByte();
		switch (type) {
		case NULL:
			return null;
		case STRING:
			return in.readUTF();
		case VECTOR:
			int size = in.readInt();
			Vector v = new Vector();
			for (int i = 0; i < size; i++)
				v.addElement(readObject(in));
			return v;
		case CALENDAR:
			Calendar c = Calendar.getInstance();
			c.setTime(new Date(in.readLong()));
			return c;
		case PERSISTABLE:
			String name = in.readUTF();
			Persistable p;
			try {
				p = (Persistable) Class.forName(name).newInstance();
			} catch (Exception e) {
				throw new IOException("cannot make " + name + ": " + e);
			}
			p.readFrom(in);
			return p;
		default:
			throw new IOException("unknown type " + type);
		}
	} // public static Object readObject(DataInputStream in)
} // public class ObjectSerializer
