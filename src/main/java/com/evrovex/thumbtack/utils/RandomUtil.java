package com.evrovex.thumbtack.utils;

import java.util.Random;

public class RandomUtil {
	public static int getRandomInt(int seed){
		Random random = new Random(); 
		int no = random.nextInt(seed);
		return no;
	}
	
	   public static int getRandomInt2(int seed){
		   	//0-1 数字,包括0,但是不包括1		   	
			int no = (int)(Math.random()*seed);	
			return no;
		}
}
