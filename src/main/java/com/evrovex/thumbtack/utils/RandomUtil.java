/*
 * Returns a random int from 0 to bound-1. One method uses a fresh Random, the other scales and
 * truncates Math.random().
 */
package com.evrovex.thumbtack.utils;

import java.util.Random;

public class RandomUtil {
	public static int getRandomInt(int bound){
		Random random = new Random(); 
		return random.nextInt(bound);
	}
	
	   public static int getRandomInt2(int bound){
		   	//0-1 数字,包括0,但是不包括1		   	
			return (int)(Math.random()*bound);
		}
}
