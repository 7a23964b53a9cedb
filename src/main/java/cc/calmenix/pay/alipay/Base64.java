/*
 * Decodes standard Base64 text into bytes, using a lookup table filled once in the static
 * initializer. Whitespace is skipped, and malformed input yields null rather than an exception.
 */
package cc.calmenix.pay.alipay;

public final class Base64 {
	private static final char[] encodeTable = new char[64];
	/**
	 * The table is indexed by character code, and -1 marks characters outside the alphabet;
	 * isBase64Char also rejects any code above 127.
	 */
	private static final byte[] decodeTable = new byte[128];
	
	private static boolean isPadding(char c) {
	    return c == '=';
	}
	
	private static boolean isBase64Char(char c) {
	    return c < 128 && decodeTable[c] != -1;
	}

	static {
		for (int i = 0; i < 128; i++) {
			decodeTable[i] = -1;
		}
		
		// Codes 65–90 ('A'–'Z') map to 0–25, codes 97–122 map to 26–51, and codes 48–57 map to
		// 52–61; '+' and '/' then take 62 and 63.
		for (int i = 90; i >= 65; i--) {
			decodeTable[i] = (byte) (i - 65);
		}
		
		for (int i = 122; i >= 97; i--) {
			decodeTable[i] = (byte) (i - 97 + 26);
		}
		
		for (int i = 57; i >= 48; i--) {
			decodeTable[i] = (byte) (i - 48 + 52);
		}
    
		decodeTable[43] = 62;
		decodeTable[47] = 63;
    
        for (int i = 0; i <= 25; i++) {
        	encodeTable[i] = (char) (i + 65);
        }

        int i = 26, j = 0;
        for (i = 26, j = 0; i <= 51; i++, j++) {
        	encodeTable[i] = (char) (j + 97);
        }

        int k = 52;
        for (k = 52, j = 0; k <= 61; k++, j++) {
        	encodeTable[k] = (char) (j + 48);
        }
        
        encodeTable[62] = '+';
        encodeTable[63] = '/';
    }

    
    public static byte[] decode(String bs) {
    	
    	if (bs == null) return null;
    	
		char[] abase64 = bs.toCharArray();
		
		// Drop whitespace characters before decoding
		char[] abase642=null;
		int aIndex=0;
		if(abase64!=null){
			abase642 = new char[abase64.length];
			for (char c : abase64) {
				if(c != ' ' && c != '\r' && c != '\n' && c != '\t'){
					abase642[aIndex++] = c;
				}
			}
		}
		
		char[] abase64_2=abase642;
		if (abase64_2 == null) return new byte[0];
		
		int iSrcLen = aIndex;
		
		// Only whole 4-character groups are accepted once whitespace is removed. Empty input
		// passes this check and returns an empty array below.
		if (iSrcLen % 4 != 0) return null;
		
		int nMod = iSrcLen % 4;
		if (0 == nMod) {
			int nBlock = iSrcLen / 4;
			if (nBlock == 0) return new byte[0];
			byte[] aRet2 = new byte[nBlock*3];
			int index = 0, j = 0;
			int src0, src1,  src2, src3;
			// Every group but the last must hold four real characters, and each group's four 6-bit
			// values pack into three bytes. Because '=' fails isBase64Char, padding anywhere
			// before the last group gives null.
			for (int i = 0; i < nBlock-1; i++) {
				
				src0 = abase64_2[index++];
				src1 = abase64_2[index++];
				src2 = abase64_2[index++];
				src3 = abase64_2[index++];
				if (!isBase64Char((char) src0) || !isBase64Char((char) src1) || !isBase64Char((char) src2) || !isBase64Char((char) src3)) return null;

				src0 = decodeTable[src0];
				src1 = decodeTable[src1];
				src2 = decodeTable[src2];
				src3 = decodeTable[src3];
              
				aRet2[j++] = (byte) ((src0 << 2) | (src1 >> 4));
				aRet2[j++] = (byte) (((src1&0xf) << 4) | (0xf&(src2 >> 2)));
				aRet2[j++] = (byte) (src3 | ((src2) << 6));
			}

			src0 = abase64_2[index++];
			src1 = abase64_2[index++];
			if (!isBase64Char((char) src0) || !isBase64Char((char) src1))
			return null;
			src0 = decodeTable[src0];
			src1 = decodeTable[src1];
				
			src2 = abase64_2[index++];
			src3 = abase64_2[index++];
				
			if (isBase64Char((char) src2) && isBase64Char((char) src3)) {
				src2 = decodeTable[src2];
				src3 = decodeTable[src3];
				aRet2[j++] = (byte) ((src0 << 2) | (src1 >> 4));
				aRet2[j++] = (byte) (((src1&0xf) << 4) | (0xf&(src2 >> 2)));
				aRet2[j++] = (byte) (src3 | ((src2) << 6));
				return aRet2;
			}
			
			//Check the last four chars
			if (isPadding((char) src2) && isPadding((char) src3)) {
				if ((0xf & src1) != 0) {
					return null;
				}
				byte[] tmp = new byte[(nBlock - 1) * 3 + 1];

				System.arraycopy(aRet2, 0, tmp, 0, (nBlock - 1) * 3);
				tmp[j++] = (byte) ((src0 << 2) | (src1 >> 4));
				return tmp;
			} else if (!isPadding((char) src2) && isPadding((char) src3)) {
				src2 = decodeTable[src2];
				if ((0x3 & src2) != 0) return null;
				byte[] tmp = new byte[(nBlock - 1) * 3 + 2];
				System.arraycopy(aRet2, 0, tmp, 0, (nBlock - 1) * 3);
				tmp[j++] = (byte) ((src0 << 2) | (src1 >> 4));
				tmp[j++] = (byte) (((src1&0xf) << 4) | (0xf&(src2 >> 2)));
				return tmp;
			} else {
				return null;
			}
		}
		
		return null;
    }
}
