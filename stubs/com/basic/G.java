// Stand-in for the camera SDK's byte helpers (XM FunSDK, com.basic.G): C strings in byte arrays and
// the SDK structs as bytes.
package com.basic;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;

public class G {

    /** The text of a zero-terminated byte array. */
    public static String ToString(byte[] data) {
        if (data == null) {
            return "";
        }
        int len = 0;
        while (len < data.length && data[len] != 0) {
            len++;
        }
        return new String(data, 0, len, StandardCharsets.UTF_8);
    }

    /** Copies src into the start of dst (as much as fits). */
    public static void SetValue(byte[] dst, byte[] src) {
        System.arraycopy(src, 0, dst, 0, Math.min(src.length, dst.length));
    }

    /** The public fields of a struct in declaration order: ints and shorts little-endian, byte arrays as they are, structs nested. */
    public static byte[] ObjToBytes(Object struct) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        write(out, struct);
        return out.toByteArray();
    }

    private static void write(ByteArrayOutputStream out, Object struct) {
        for (Field f : struct.getClass().getFields()) {
            if (Modifier.isStatic(f.getModifiers())) {
                continue;
            }
            try {
                Object v = f.get(struct);
                if (v instanceof Integer) {
                    int i = (Integer) v;
                    out.write(i);
                    out.write(i >> 8);
                    out.write(i >> 16);
                    out.write(i >> 24);
                } else if (v instanceof Short) {
                    short s = (Short) v;
                    out.write(s);
                    out.write(s >> 8);
                } else if (v instanceof byte[]) {
                    out.write((byte[]) v, 0, ((byte[]) v).length);
                } else if (v != null) {
                    write(out, v);
                }
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
