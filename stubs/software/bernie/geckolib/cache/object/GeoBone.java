// Stand-in for GeckoLib's GeoBone: one bone of a baked model, with its pivot, rotation, position and children.
package software.bernie.geckolib.cache.object;

import java.util.ArrayList;
import java.util.List;

/** Pivot and position are in model pixels (1/16 block), rotation in radians. */
public class GeoBone {
    private final String name;
    private final float pivotX;
    private final float pivotY;
    private final float pivotZ;
    private final float bakedRotX;
    private final float bakedRotY;
    private final float bakedRotZ;
    private final List<GeoBone> children = new ArrayList<>();
    private float rotX;
    private float rotY;
    private float rotZ;
    private float posX;
    private float posY;
    private float posZ;

    public GeoBone(String name, float pivotX, float pivotY, float pivotZ, float rotX, float rotY, float rotZ) {
        this.name = name;
        this.pivotX = pivotX;
        this.pivotY = pivotY;
        this.pivotZ = pivotZ;
        this.bakedRotX = rotX;
        this.bakedRotY = rotY;
        this.bakedRotZ = rotZ;
        resetPose();
    }

    /** Back to the baked pose: the file's rotation and no position offset. */
    public void resetPose() {
        rotX = bakedRotX;
        rotY = bakedRotY;
        rotZ = bakedRotZ;
        posX = 0;
        posY = 0;
        posZ = 0;
    }

    public String getName() { return name; }

    public List<GeoBone> getChildBones() { return children; }

    public float getPivotX() { return pivotX; }
    public float getPivotY() { return pivotY; }
    public float getPivotZ() { return pivotZ; }

    public float getRotX() { return rotX; }
    public float getRotY() { return rotY; }
    public float getRotZ() { return rotZ; }
    public void setRotX(float rotX) { this.rotX = rotX; }
    public void setRotY(float rotY) { this.rotY = rotY; }
    public void setRotZ(float rotZ) { this.rotZ = rotZ; }

    public float getPosX() { return posX; }
    public float getPosY() { return posY; }
    public float getPosZ() { return posZ; }
    public void setPosX(float posX) { this.posX = posX; }
    public void setPosY(float posY) { this.posY = posY; }
    public void setPosZ(float posZ) { this.posZ = posZ; }
}
