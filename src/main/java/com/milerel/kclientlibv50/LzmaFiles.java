package com.milerel.kclientlibv50;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

public class LzmaFiles {
	
	static void compressFile(String inpath, String outpath, int level) throws Exception {
		// inpath and outpath are the names of the files on the Android
		// file-system that are being compressed and the name that will be
		// assigned to the compressed file
		//
		// we will create six objects here:
		//
		// - File object to reference the input file which is to be
		//   compressed
		//
		// - File object to reference the output file which will contain
		//   the compressed result
		//
		// - BufferredInputStream to read in the original data
		// 
		// - BufferedOutputStream to write out the compressed data
		//
		// - LZMA encoder to compress the data
		//
		// - long (64-bit integer) variable to report the size of the
		// original data
		
		File inFile = new File(inpath);
		File outFile = new File(outpath);
		BufferedInputStream  inStream  = new BufferedInputStream(
						new FileInputStream(inFile));
		BufferedOutputStream outStream = new BufferedOutputStream(
						new FileOutputStream(outFile));
		
		// create lzma compressor object
		SevenZip.Compression.LZMA.Encoder encoder = new SevenZip.Compression.LZMA.Encoder();
		
		// set lzma encoder properties
		//
		// these are what we will use as follows:
		//
		// mode: compression algorithm, then number of fast bytes
		// size: size of the dictionary
		// pos: literal context bits
		
		int mode = (level < 5 ? 0 : 1);	// compression algorithm
		if (!encoder.SetAlgorithm(mode)) throw new Exception("Incorrect compression mode");		
		
		int size = 0;

		// Dictionary size grows with level: level 0 gives 2^14 = 16 KiB, level 5 gives 2^24 = 16
		// MiB, level 6 gives 32 MiB, and higher levels 64 MiB. A negative level gives a shift
		// below 14.
		if (level <= 5) 
			size = (1 << (level * 2 + 14));
		else if (level == 6)
			size = (1 << 25);
		else
			size = (1 << 26);
		
		if (!encoder.SetDictionarySize(size)) throw new Exception("Incorrect dictionary size");
		
		mode = level < 7 ? 32 : 64;
		if (!encoder.SetNumFastBytes(mode)) throw new Exception("Incorrect -fb value");
		
		int pos = 3;
		if (!encoder.SetLcLpPb(pos, 0, 2)) throw new Exception("Incorrect -lc or -lp or -pb value");
		
		encoder.SetEndMarkerMode(false);  // no end marker, the size is written instead
		// The 5 property bytes and then the 8-byte little-endian size form the header that
		// decompressFile reads in that order.
		encoder.WriteCoderProperties(outStream);  // Write the Coder Properties
				
		long size2 = inFile.length(); // get length of file data
				
		for (int i = 0; i < 8; i++)  // write it as first 8 bytes
			outStream.write((int)(size2 >>> (8 * i)) & 255);
				
		// do encoding
		encoder.Code(inStream, outStream, -1, -1,
		    				null);
		
		// close the files
		outStream.flush();  // need to flush internal buffer
		outStream.close();
		inStream.close();
		
	}
	
	static void decompressFile(String inpath, String outpath) throws Exception {
		// inpath and outpath have the same meanings as in compressFile();
		// inpath is the name of the file we are decompressing and
		// output path is the name of the file which will contain
		// the uncompressed data
		
		File inFile = new File(inpath);
		File outFile = new File(outpath);
		BufferedInputStream  inStream  = new BufferedInputStream(
						new FileInputStream(inFile));
		BufferedOutputStream outStream = new BufferedOutputStream(
						new FileOutputStream(outFile));
		
		byte[] properties = new byte[5];
		if (inStream.read(properties, 0, 5) != 5)
			throw new Exception("input .lzma file is too short");
		
		SevenZip.Compression.LZMA.Decoder decoder = new SevenZip.Compression.LZMA.Decoder();
		
		if (!decoder.SetDecoderProperties(properties))
			throw new Exception("Incorrect stream properties");
		
		long outSize = 0;
		
		for (int i = 0; i < 8; i++)
		{
			int v = inStream.read();
			if (v < 0)
				throw new Exception("Can't read stream size");
			// The size is little-endian. A byte value of -1 signals end of stream and aborts with
			// an exception.
			outSize |= ((long)v) << (8 * i);
		}
			
		if (!decoder.Code(inStream, outStream, outSize))
			throw new Exception("Error in data stream");
		
		outStream.flush(); // need to flush the internal buffers
		outStream.close();
		inStream.close();
		
	}
		

}
