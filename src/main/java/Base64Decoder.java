import java.io.ByteArrayOutputStream;

/**
 * A class to handle base-64 decoding of a string.
 * 
 */
public final class Base64Decoder {	
	private static byte[] decodeTable;
	
	static {
		final byte[] x = {
			 /*0-1*/  -1, -1,
			 /*2-3*/  -1, -1,
			 /*4-5*/  -1, -1,
			 /*6-7*/  -1, -1,
			 /*8-9*/  -1, -1,
			/*10-11*/  -1, -1,
			/*12-13*/  -1, -1,
			/*14-15*/  -1, -1,
			
			/*16-17*/  -1, -1,
			/*18-19*/  -1, -1,
			/*20-21*/  -1, -1,
			/*22-23*/  -1, -1,
			/*24-25*/  -1, -1,
			/*26-27*/  -1, -1,
			/*28-29*/  -1, -1,
			/*30-31*/  -1, -1,
			
			/*32 sp*/  -1, -1,
			/*34-35*/  -1, -1,
			/*36-37*/  -1, -1,
			/*38-39*/  -1, -1,
			/*40-41*/  -1, -1,
			/*42-43*/  -1, 62,	/* 43=+ */
			/*44-45*/  -1, -1,
			/*46-47*/  -1, 63,	/* 47=/ */
			
			/*48 0*/  52, 53,
			/*50 2*/  54, 55,
			/*52 4*/  56, 57,
			/*54 6*/  58, 59,
			/*56 8*/  60, 61,
			/*58 :*/  -1, -1,
			/*60 <*/  -1, -1,
			/*62 >*/  -1, -1,
			
			/*64 @*/  -1,  0,
			/*66 B*/   1,  2,
			/*68 D*/   3,  4,
			/*70 F*/   5,  6,
			/*72 H*/   7,  8,
			/*74 J*/   9, 10,
			/*76 L*/  11, 12,
			/*78 N*/  13, 14,
			
			/*80 P*/  15, 16,
			/*82 R*/  17, 18,
			/*84 T*/  19, 20,
			/*86 V*/  21, 22,
			/*88 X*/  23, 24,
			/*90 Z*/  25, -1,
			/*92 \*/  -1, -1,
			/*94 ^*/  -1, -1,
			
			/*96 `*/  -1, 26,
			/*98 b*/  27, 28,
			/*100 d*/  29, 30,
			/*102 f*/  31, 32,
			/*104 h*/  33, 34,
			/*106 j*/  35, 36,
			/*108 l*/  37, 38,
			/*110 n*/  39, 40,
			
			/*112 p*/  41, 42,
			/*114 r*/  43, 44,
			/*116 t*/  45, 46,
			/*118 v*/  47, 48,
			/*120 x*/  49, 50,
			/*122 z*/  51, -1,
			/*124 |*/  -1, -1,
			/*126 ~*/  -1, -1
		};
		
		// Maps ASCII codes 0 to 127 to 6-bit values, with -1 for characters that are not part of
		// the alphabet.
		decodeTable = x;
	}
	
  public static byte[] decode(final String s) {
		// Bytes above 127 are negative in Java and would index before the table, so they become
		// spaces, which are skipped like any character outside the alphabet.
		final byte[] ibuf = s.getBytes();
	  final int len = ibuf.length;
	  for (int i = 0; i < len; i++) if (ibuf[i] < 0) ibuf[i] = ' ';
	  // Sized to the input length, which is always at least the decoded length.
	  final ByteArrayOutputStream out = new ByteArrayOutputStream(len);
	  int ix = 0;
	  
	  while (ix < len) {
	      // characters outside the alphabet are skipped
	      byte b0;
	      do {
	          b0 = decodeTable[ibuf[ix++]];
	      } while (ix < len && b0 == -1);
	      // Reached only when the input ran out while skipping characters.
	      if (b0 == -1) break;
	      
	      // Unpadded input may end here.
	      if (ix == len) break;
	      byte b1;
	      do {
	          b1 = decodeTable[ibuf[ix++]];
	      } while (ix < len && b1 == -1);
	      if (b1 == -1) break;
	      
	      // First byte: six bits of b0 and the top two of b1; e.g. "TW" gives 19 << 2 | 1 = 77.
	      out.write((b0 << 2) | ((b1 & 0x30) >>> 4));
	      
	      if (ix == len) break;
	      byte b2;
	      do {
	          final byte c = ibuf[ix++];
	          // Padding ends decoding at once, dropping any data after it.
	          if (c == '=') return out.toByteArray();
	          b2 = decodeTable[c];
	      } while (ix < len && b2 == -1);
	      if (b2 == -1) break;
	      
	      // Second byte: low four bits of b1 and the top four of b2.
	      out.write(((b1 & 0x0f) << 4) | ((b2 & 0x3c) >>> 2));
	      
	      if (ix == len) break;
	      byte b3;
	      do {
	          final byte c = ibuf[ix++];
	          if (c == '=') return out.toByteArray();
	          b3 = decodeTable[c];
	      } while (ix < len && b3 == -1);
	      if (b3 == -1) break;
	      
	      // Third byte: low two bits of b2 and all six of b3.
	      out.write(((b2 & 0x03) << 6) | b3);
	  }
	  return out.toByteArray();
	}
}
