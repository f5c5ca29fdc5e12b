package net.oblelio.piyokiller.util;

import java.util.Random;

/**
 * 指定した確率(%)で true を返します.
 */
public class ChanceRoller {
    public static boolean rollChance(int chancePercentage) {
        Random random = new Random();
        // nextInt(100) yields 0 to 99; for example a 50 returns true for 50 of those 100 values.
        return random.nextInt(100) < chancePercentage;
    }

}
