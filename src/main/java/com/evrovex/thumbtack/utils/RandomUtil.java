package com.evrovex.thumbtack.utils;

import java.util.Random;

public class RandomUtil {
	public static int getRandomInt(int seed){
		Random random = new Random(); 
		return random.nextInt(seed);
	}
	
	   public static int getRandomInt2(int seed){
		   	//0-1 数字,包括0,但是不包括1		   	
			return (int)(Math.random()*seed);
		}
}
