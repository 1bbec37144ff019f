/*
 * Converts a step count into a distance, using a per-step length chosen by height, and then
 * converts that distance into calories scaled by weight.
 */
package com.lorretra.applib.utils;

public class Util {

        /**
         * 根据身高计算步数对应的距离
         */
        public static int stepToMi(int step,int h){
            int len;
            if (h>=148){
                // For h 175, len is 70-(170-175)=75, so 1000 steps give 1000*75/100 = 750.
                len = 70-(170-(h==0?170:h));
            }else if (h>=100){
                len = 55;
            }else {
                len = 40;
            }
            return (int) (step * len / (double) 100);
        }

        /**
         * 根据步数、身高和体重计算卡路里
         * @see Util#stepToMi(int, int)
         */
        public static float stepToKa(int step,int height,int weight){
            return miToKa(stepToMi(step,height),weight);
        }

        public static float miToKa(float mi,int weight){
            // A weight of 0 is treated as 60.
            return (float) (mi/100*0.0766666*(weight==0?60:weight));
        }

}
