// Stand-in for Minecraft 1.21's ModelPart (intermediary class_630): a model part's pivot and angles.
package net.minecraft;

public class class_630 {
    public float field_3657;
    public float field_3656;
    public float field_3655;
    public float field_3654;
    public float field_3675;
}
