package unnamed;

/**
 * Unicode码点与UTF-32字节之间的转换
 */
public class CodePointEncoder
{
	public static int[] toCodePoints(String s)
	{
		int[] codePoints = new int[s.codePointCount(0, s.length())];
		for (int i = 0, n = 0; i < s.length(); n++)
		{
			codePoints[n] = s.codePointAt(i);
			i += Character.charCount(codePoints[n]);
		}
		return codePoints;
	}
	
	/**
	 * 码点编码为4字节大端UTF-32
	 */
	public static byte[] encode(int codePoint)
	{
		return new byte[] { (byte) (codePoint >>> 24), (byte) (codePoint >>> 16),
				(byte) (codePoint >>> 8), (byte) codePoint };
	}
}
