/*
 * Prints CheckUtil.metresToMi(1000) formatted to one decimal place, without a trailing newline.
 */
package com.lorretra.application;

import com.lorretra.applib.utils.CheckUtil;

public class Test {

    public static void main(String[] args) {

        System.out.print(String.format("%.1f",CheckUtil.metresToMi(1000)));
    }
}
