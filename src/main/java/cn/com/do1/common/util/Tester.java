/*
 * Adds one keyword and fifty numbered variants of it to a KeywordFilter, then times ten parses of
 * a long ASCII text that ends in that keyword, printing the size of the levels vector and the
 * elapsed milliseconds each time; it then clears both and parses two short strings.
 */
package cn.com.do1.common.util;

import java.util.Vector;

class Tester
{
	public static void main(String[] args)
	{
		KeywordFilter kf = new KeywordFilter();
		String aword = "这是什么呀";
		String articl1 = "asdfadfasdfasdfasaaaaaaasddddddddddddddddddddddddddddddddddddddddddddddddddddddddddddd" + aword;
		StringBuilder contents = new StringBuilder();
		Vector<Integer> levels = new Vector<Integer>();
		try
		{
			kf.addFilterKeyWord(aword, 1);
			for (int i = 0; i < 50; i++)
			{
				kf.addFilterKeyWord(aword + "5" + i, 5);
			}

			contents.append(articl1);

		} catch (Exception e1)
		{
			System.out.println("读取文件IO异常!!!");
			e1.printStackTrace();
		}
		// This call sits outside the try block, so it still runs if the earlier additions throw.
		kf.addFilterKeyWord("CODE", 1);
		for (int i = 0; i < 10; i++)
		{
			long start = System.currentTimeMillis();
			kf.parse(contents.toString(), levels);
			System.out.println("a####rticle.txt test:levelSet.size=" + levels.size() + "\n this article's content: ");
			System.out.println(System.currentTimeMillis() - start);
		}
		levels.clear();
		kf.clear();
		kf.parse("我我我 你你你 他他他", levels);
		System.out.println("test:levelSet.size=" + levels.size());
		levels.clear();
		kf.parse("a'b'c a b c", levels);
		System.out.println("test:tz levelSet.size=" + levels.size());
	}
}
