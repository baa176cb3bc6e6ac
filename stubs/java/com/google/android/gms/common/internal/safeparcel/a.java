// Stand-in for Google Play services' safe-parcel reader (not served as a jar): only the members this app calls.
package com.google.android.gms.common.internal.safeparcel;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/** Reads what the writer b wrote. Its parse error is the member class a.a, from ReaderErrors. */
public class a implements ReaderErrors {

    /** Reads a field header (readHeader). */
    public static int B(Parcel p) {
        return p.readInt();
    }

    /** The field id of a header (getFieldId). */
    public static int aD(int header) {
        return header & 0xFFFF;
    }

    private static int size(Parcel p, int header) {
        if ((header & 0xFFFF0000) != 0xFFFF0000) {
            return (header >> 16) & 0xFFFF;
        }
        return p.readInt();
    }

    private static void need(Parcel p, int header, int expected) {
        int s = size(p, header);
        if (s != expected) {
            throw new ReaderErrors.a("Expected size " + expected + " got " + s + " (0x" + Integer.toHexString(s) + ")", p);
        }
    }

    /** Checks the object header and returns the position where the object ends (validateObjectHeader). */
    public static int C(Parcel p) {
        int header = B(p);
        int s = size(p, header);
        int start = p.dataPosition();
        if (aD(header) != 0x4F45) {
            throw new ReaderErrors.a("Expected object header. Got 0x" + Integer.toHexString(header), p);
        }
        int end = start + s;
        if (end < start || end > p.dataSize()) {
            throw new ReaderErrors.a("Size read is invalid start=" + start + " end=" + end, p);
        }
        return end;
    }

    /** Skips a field this reader does not know (skipUnknownField). */
    public static void b(Parcel p, int header) {
        int s = size(p, header);
        p.setDataPosition(p.dataPosition() + s);
    }

    /** Reads an int field. */
    public static int g(Parcel p, int header) {
        need(p, header, 4);
        return p.readInt();
    }

    /** Reads a float field. */
    public static float l(Parcel p, int header) {
        need(p, header, 4);
        return p.readFloat();
    }

    /** Reads a parcelable field; an empty field gives null. */
    public static <T extends Parcelable> T a(Parcel p, int header, Parcelable.Creator<T> creator) {
        int s = size(p, header);
        int start = p.dataPosition();
        if (s == 0) {
            return null;
        }
        T value = creator.createFromParcel(p);
        p.setDataPosition(start + s);
        return value;
    }

    /** Reads a typed list field; an empty field gives null. */
    public static <T> ArrayList<T> c(Parcel p, int header, Parcelable.Creator<T> creator) {
        int s = size(p, header);
        int start = p.dataPosition();
        if (s == 0) {
            return null;
        }
        int n = p.readInt();
        ArrayList<T> list = new ArrayList<T>(n);
        for (int i = 0; i < n; i++) {
            int itemSize = p.readInt();
            if (itemSize == 0) {
                list.add(null);
            } else {
                int itemStart = p.dataPosition();
                list.add(creator.createFromParcel(p));
                p.setDataPosition(itemStart + itemSize);
            }
        }
        p.setDataPosition(start + s);
        return list;
    }
}
