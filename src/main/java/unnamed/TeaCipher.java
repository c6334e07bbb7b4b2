/*
 * Encrypts 8-byte blocks with a 16-round TEA routine under the 16-byte key, chaining each block to
 * the one before. encryptNextBlock XORs inBlock with prevBlock for the first block, or with the
 * previous ciphertext in outBuffer after that, encrypts the result, XORs it with prevBlock and
 * writes it at outPos. The mixed input then becomes prevBlock, and outPos moves on by 8. Callers
 * set key, inBlock, prevBlock and an outBuffer with room for every block before the first call.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Random;

public final class TeaCipher {
    byte[] inBlock;
    byte[] outBuffer;
    byte[] prevBlock;
    int outPos;
    int prevPos;
    byte[] key;
    int index;
    int counter;
    Random random;
    boolean firstBlock = true;

    public TeaCipher() {
        this.random = new Random();
    }

    /**
     * Reads four bytes at offset as a big-endian unsigned value; the bytes 01 02 03 04 give
     * 16909060.
     */
    private static long readUnsignedInt(byte[] buf, int offset, int length) {
        long value = 0L;
        int end = offset + 4;

        while (offset < end) {
            value = value << 8 | (long) (buf[offset] & 255);
            ++offset;
        }

        return value & 4294967295L | value >>> 32;
    }

    /**
     * Works on 32-bit words held in longs and masks after every addition, so they wrap as unsigned
     * values. y and z are the two big-endian halves of the block and k0 to k3 the key words; the
     * result is the two words written back big-endian.
     */
    private byte[] teaEncrypt(byte[] data) {
        try {
            int rounds = 16;
            long y = readUnsignedInt(data, 0, 4);
            long z = readUnsignedInt(data, 4, 4);
            long k0 = readUnsignedInt(this.key, 0, 4);
            long k1 = readUnsignedInt(this.key, 4, 4);
            long k2 = readUnsignedInt(this.key, 8, 4);
            long k3 = readUnsignedInt(this.key, 12, 4);
            long sum = 0L;

            while (rounds-- > 0) {
                // sum grows by the fixed TEA constant each round and wraps at 32 bits.
                sum = sum + 2654435769L & 4294967295L;
                y = y + ((z << 4) + k0 ^ z + sum ^ (z >>> 5) + k1) & 4294967295L;
                z = z + ((y << 4) + k2 ^ y + sum ^ (y >>> 5) + k3) & 4294967295L;
            }

            ByteArrayOutputStream baos = new ByteArrayOutputStream(8);
            DataOutputStream dos = new DataOutputStream(baos);
            dos.writeInt((int) y);
            dos.writeInt((int) z);
            dos.close();
            return baos.toByteArray();
        } catch (IOException e) {
            return null;
        }
    }

    void encryptNextBlock() {
        this.index = 0;

        while (true) {
            while (this.index < 8) {
                if (this.firstBlock) {
                    this.inBlock[this.index] = (byte) (this.inBlock[this.index] ^ this.prevBlock[this.index]);
                } else {
                    this.inBlock[this.index] = (byte) (this.inBlock[this.index] ^ this.outBuffer[this.prevPos + this.index]);
                }

                ++this.index;
            }

            System.arraycopy(this.teaEncrypt(this.inBlock), 0, this.outBuffer, this.outPos, 8);
            this.index = 0;

            while (this.index < 8) {
                this.outBuffer[this.outPos + this.index] = (byte) (this.outBuffer[this.outPos + this.index] ^ this.prevBlock[this.index]);
                ++this.index;
            }

            // The mixed input, not the plaintext, is kept for the next block's final XOR, and
            // after firstBlock is cleared the next block chains to the ciphertext at prevPos.
            System.arraycopy(this.inBlock, 0, this.prevBlock, 0, 8);
            this.prevPos = this.outPos;
            this.outPos += 8;
            this.index = 0;
            this.firstBlock = false;
            return;
        }
    }
}
