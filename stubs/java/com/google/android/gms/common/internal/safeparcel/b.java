// Stand-in for Google Play services' safe-parcel writer (not served as a jar): only the members this app calls.
package com.google.android.gms.common.internal.safeparcel;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * Writes a safe parcel: an object header, then fields each led by an int header holding the field
 * id in the low 16 bits and the size in the high 16 bits (0xFFFF and a separate int size for a
 * large or not yet known size).
 */
public class b {
    private static void writeHeader(Parcel p, int id, int size) {
        if (size >= 0xFFFF) {
            p.writeInt(0xFFFF0000 | id);
            p.writeInt(size);
        } else {
            p.writeInt((size << 16) | id);
        }
    }

    /** Starts a field of unknown size; returns the position where its data begins. */
    private static int begin(Parcel p, int id) {
        p.writeInt(0xFFFF0000 | id);
        p.writeInt(0);
        return p.dataPosition();
    }

    /** Ends a field begun at start by writing its size. */
    private static void end(Parcel p, int start) {
        int endPos = p.dataPosition();
        p.setDataPosition(start - 4);
        p.writeInt(endPos - start);
        p.setDataPosition(endPos);
    }

    /** Begins the object header (beginObjectHeader). */
    public static int D(Parcel p) {
        return begin(p, 0x4F45);
    }

    /** Finishes the object header (finishObjectHeader). */
    public static void H(Parcel p, int start) {
        end(p, start);
    }

    /** Writes an int field. */
    public static void c(Parcel p, int id, int value) {
        writeHeader(p, id, 4);
        p.writeInt(value);
    }

    /** Writes a float field. */
    public static void a(Parcel p, int id, float value) {
        writeHeader(p, id, 4);
        p.writeFloat(value);
    }

    /** Writes a parcelable field; a null value is skipped or written as an empty field. */
    public static void a(Parcel p, int id, Parcelable value, int flags, boolean writeNull) {
        if (value == null) {
            if (writeNull) {
                writeHeader(p, id, 0);
            }
            return;
        }
        int start = begin(p, id);
        value.writeToParcel(p, flags);
        end(p, start);
    }

    /** Writes a typed list field; a null list is skipped or written as an empty field. */
    public static <T extends Parcelable> void c(Parcel p, int id, List<T> list, boolean writeNull) {
        if (list == null) {
            if (writeNull) {
                writeHeader(p, id, 0);
            }
            return;
        }
        int start = begin(p, id);
        int n = list.size();
        p.writeInt(n);
        for (int i = 0; i < n; i++) {
            T item = list.get(i);
            if (item == null) {
                p.writeInt(0);
            } else {
                int sizePos = p.dataPosition();
                p.writeInt(1);
                int itemStart = p.dataPosition();
                item.writeToParcel(p, 0);
                int itemEnd = p.dataPosition();
                p.setDataPosition(sizePos);
                p.writeInt(itemEnd - itemStart);
                p.setDataPosition(itemEnd);
            }
        }
        end(p, start);
    }
}
