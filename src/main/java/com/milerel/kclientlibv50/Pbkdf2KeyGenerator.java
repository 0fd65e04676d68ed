/*
 * Derives key bytes from a password with PBKDF2, using whatever Mac it is given as the
 * pseudo-random function. generateBlocks computes ceil(len / macSize) blocks with pbkdfBlock and
 * joins them. The public methods cut that output into a key, or into a key followed by an IV.
 * Password, salt and iteration count are the base class fields, so the base class init must run
 * before any derivation.
 */
package com.milerel.kclientlibv50;

import org.bouncycastle.crypto.CipherParameters;
import org.bouncycastle.crypto.Mac;
import org.bouncycastle.crypto.PBEParametersGenerator;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.crypto.params.ParametersWithIV;

/**
 * PKCS#5 v2.0 Password-Based-Key-Derivation Function
 * 
 */
public class Pbkdf2KeyGenerator
    extends PBEParametersGenerator
{
    private Mac       digest = null;
    
    public Pbkdf2KeyGenerator(
            Mac    digest)
    {
        this.digest = digest;
    }

    /**
     * Block i is U1 = MAC(password, salt || INT(i)), XORed with each Uk = MAC(password, Uk-1) for
     * k up to iterations. dest first receives U1, then each later U is XORed into the same slice.
     */
    private void		pbkdfBlock(byte[] password, byte[] salt, int iterations, byte[] buf, byte[] dest, int destOffset)
    {
        int digestSiz = digest.getMacSize();
        byte[] state = new byte[digestSiz];
        KeyParameter key = new KeyParameter(password);
        digest.init(key);

        if (salt != null)
            digest.update(salt, 0, salt.length);

        digest.update(buf, 0, buf.length);
        digest.doFinal(state, 0);
        
        System.arraycopy(state, 0, dest, destOffset, digestSiz);

        if (iterations == 0)
        	throw new IllegalArgumentException ("iteration count must be at least 1.");

        for (int count = 1; count < iterations; count++)
        {
            digest.init(key);
            digest.update(state, 0, digestSiz);
            digest.doFinal(state, 0);

            for (int j = 0; j != digestSiz; j++)
                dest[destOffset + j] ^= state[j];
        }
    }

    private byte[] generateBlocks(int keyLen)
    {
        int digestSiz = digest.getMacSize();
        // Ceiling division: a keyLen of 48 with a 32-byte MAC gives 2 blocks and 64 output bytes,
        // of which callers keep the first 48.
        int digestBlocks = (keyLen + digestSiz - 1) / digestSiz;
        byte[] iBuf = new byte[4];
        byte[] out = new byte[digestSiz * digestBlocks];

        for (int i = 1; i <= digestBlocks; i++)
        {
            // Block indexes start at 1 and are appended after the salt as four big-endian bytes.
            this.writeBigEndianInt(iBuf, i);
            this.pbkdfBlock(password, salt, iterationCount, iBuf, out, (i - 1) * digestSiz);
        }

        return out;
    }
    
    private void			writeBigEndianInt(byte[] buf, int i)
    {
        buf[0] = (byte)(i >>> 24);
        buf[1] = (byte)(i >>> 16);
        buf[2] = (byte)(i >>> 8);
        buf[3] = (byte)i;
    }


	@Override
	public CipherParameters generateDerivedMacParameters(int keySizeInBits)
	{
		return this.generateDerivedParameters(keySizeInBits);
	}

	public CipherParameters generateDerivedParameters(int keySizeInBits)
	{
        // Bits are truncated to whole bytes, so 256 gives 32 bytes and 100 gives 12.
        byte[] dlk = generateBlocks(keySizeInBits / 8);
		return new KeyParameter(dlk, 0, keySizeInBits / 8);
	}

	// A key and an IV from one derivation: the IV is the bytes that follow the key.
	@Override
	public CipherParameters generateDerivedParameters(int keySizeInBits, int ivSizeInBits)
	{
		byte[] dlk = generateBlocks(keySizeInBits / 8 + ivSizeInBits / 8);
		return new ParametersWithIV(new KeyParameter(dlk, 0, keySizeInBits / 8), dlk, keySizeInBits / 8, ivSizeInBits / 8);
	}
}
