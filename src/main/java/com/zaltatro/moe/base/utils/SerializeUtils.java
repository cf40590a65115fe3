/*
 * Deep-copies an object by writing it through Java serialization into a byte array and reading it
 * back. src and everything it references must be Serializable, and a null src comes back as null.
 */
package com.zaltatro.moe.base.utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class SerializeUtils {

    /**
     * 使用序列化深拷贝
     *
     * @param src
     * @return 深拷贝后的对象
     */
    @SuppressWarnings("unchecked")
    public static <T> T deepCopy(T src) throws RuntimeException {
        ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
        ObjectOutputStream out = null;
        ObjectInputStream in = null;
        try {
            out = new ObjectOutputStream(byteOut);
            out.writeObject(src);
            out.flush();
            in = new ObjectInputStream(new ByteArrayInputStream(byteOut.toByteArray()));
            return (T) in.readObject();
        } catch (Exception e) {
            // Any failure, such as NotSerializableException or ClassNotFoundException, is rethrown
            // unchecked with the cause attached.
            throw new RuntimeException(e);
        } finally {
            // Both streams are closed whether or not the copy worked, and an IOException while
            // closing is rethrown unchecked.
            if (null != out) {
                try {
                    out.close();
                } catch (IOException e) {
                    throw new RuntimeException(e);
                }
            }
            if (null != in) {
                try {
                    in.close();
                } catch (IOException e) {
                    throw new RuntimeException(e);
                }
            }
        }
    }
}
