// Stand-in for Minecraft 1.21's HungerManager (intermediary class_1702): food level and saturation.
package net.minecraft;

public class class_1702 {
    private int foodLevel = 20;
    private float saturationLevel = 5.0f;

    /** Adds a food's nutrition (food capped at 20) and saturation (capped by the food level). */
    public void method_19230(class_4174 food) {
        foodLevel = Math.min(foodLevel + food.nutrition(), 20);
        saturationLevel = Math.min(saturationLevel + food.saturation(), foodLevel);
    }

    public int method_7586() {
        return foodLevel;
    }

    public float method_7589() {
        return saturationLevel;
    }

    public void method_7580(int foodLevel) {
        this.foodLevel = foodLevel;
    }

    public void method_7581(float saturationLevel) {
        this.saturationLevel = saturationLevel;
    }
}
