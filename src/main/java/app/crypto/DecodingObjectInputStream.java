/*
 * Used in place of a plain ObjectInputStream. readClassDescriptor runs once per class descriptor
 * in the stream, and the descriptor it returns drives how that class's fields are read.
 */
package app.crypto;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;

/**
 * Reads object streams written by older versions of the app's classes. When a stored
 * serialVersionUID differs from the local class's, the local descriptor is used instead, so the
 * check is skipped; the stored fields must still match the local ones.
 */
public class DecodingObjectInputStream extends ObjectInputStream {

    public DecodingObjectInputStream(InputStream in) throws IOException {
        super(in);
    }

    @Override
    protected ObjectStreamClass readClassDescriptor() throws IOException, ClassNotFoundException {
        ObjectStreamClass streamDescriptor = super.readClassDescriptor();
        // Passing false loads the class without running its static initializers; a class this
        // loader cannot find throws ClassNotFoundException.
        Class<?> localClass = Class.forName(streamDescriptor.getName(), false, getClass().getClassLoader());
        ObjectStreamClass localDescriptor = ObjectStreamClass.lookup(localClass);
        // lookup gives null for a class that is not Serializable, and in that case the stream's
        // own descriptor is kept.
        if (localDescriptor != null && localDescriptor.getSerialVersionUID() != streamDescriptor.getSerialVersionUID()) {
            return localDescriptor;
        }
        return streamDescriptor;
    }
}
