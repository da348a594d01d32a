// Stand-in for Minecraft 1.21's Input (intermediary class_744): the movement the player asks for this tick.
package net.minecraft;

public class class_744 {
    public float field_3905;
    public float field_3907;
    public boolean field_3910;
    public boolean field_3909;
    public boolean field_3908;
    public boolean field_3906;
    public boolean field_3904;

    @Override
    public String toString() {
        return "forward " + field_3907 + ", sideways " + field_3905 + ", keys[forward=" + field_3910 + " back=" + field_3909
                + " left=" + field_3908 + " right=" + field_3906 + " jump=" + field_3904 + "]";
    }
}
