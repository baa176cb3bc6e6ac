/*
 * Computes the 32-bit MurmurHash3 of length bytes starting at offset, mixed with seed: full
 * four-byte little-endian blocks first, then the one to three leftover bytes, then a final
 * avalanche mix. The caller must keep offset+length within data.
 */
package app.ui;

public class Murmur3Hash {
    public static int murmurHash3(byte[] data, int offset, int length, int seed) {
        int h1 = seed, k1;
        // length & ~3 rounds down to a multiple of four: for length 10, the blocks cover
        // offset..offset+7 and the switch below handles the last 2 bytes.
        final int roundLimit = offset + (length & ~0x03);
        final int c1 = 0xcc9e2d51, c2 = 0x1b873593;

        // round to 4-byte boundary, 32-bit blocks
        for (int i = offset; i < roundLimit; i += 4) {
            k1 = ((data[i    ] & 0xff)      ) | 
                 ((data[i + 1] & 0xff) <<  8) | 
                 ((data[i + 2] & 0xff) << 16) |
                  (data[i + 3]         << 24);
            k1 *= c1;
            k1 = Integer.rotateLeft(k1, 15);    
            k1 *= c2;
            h1 ^= k1;
            h1 = Integer.rotateLeft(h1, 13);
            h1 = (h1 * 5) + 0xe6546b64;
        }

        // leftover bytes
        k1 = 0;
        switch (length & 0x03) {
            case 3: k1 |= (data[roundLimit + 2] & 0xff) << 16;    // yes, intentional fallthrough
            case 2: k1 |= (data[roundLimit + 1] & 0xff) << 8;
            case 1: k1 |= (data[roundLimit + 0] & 0xff);
                k1 *= c1;
                k1 = Integer.rotateLeft(k1, 15);
                k1 *= c2;
                h1 ^= k1;
        }

        // finalization mix - force all bits of a hash block to avalanche
        // unrolled Murmur3_fmix32
        h1 ^= length;
        h1 = (h1 ^ (h1 >>> 16)) * 0x85ebca6b;
        h1 = (h1 ^ (h1 >>>  13)) * 0xc2b2ae35;
        h1 = h1 ^ (h1 >>> 16);
        return h1;
    }
}
