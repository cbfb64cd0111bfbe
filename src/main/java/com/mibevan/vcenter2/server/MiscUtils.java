/*
 * Static helpers that give the usable capacity of a RAID set from its level, drive count and
 * smallest drive size, and reflectively check whether two objects differ in any field marked with
 * EventCompare.
 */
package com.mibevan.vcenter2.server;

import com.mibevan.vcenter2.common.model.EventCompare;
import com.mibevan.vcenter2.common.model.RaidLevel;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class MiscUtils {

    /**
     * Capacity is bounded by the smallest drive. For example, four 100-unit drives give 400 for
     * level zero, 200 for one, 300 for three or five and 200 for six; any other level yields 0.
     */
    public static long calcRaidSpace(RaidLevel raidLevel, int driveCount, long minDrivSize) {
        long ret;
        switch (raidLevel) {
            case zero:
                ret = minDrivSize * driveCount;
                break;
            case one:
                ret = (minDrivSize * driveCount) / 2;
                break;
            case three:
            case five:
                ret = minDrivSize * (driveCount - 1);
                break;
            case six:
                ret = minDrivSize * (driveCount - 2);
                break;
            default:
                ret = 0;

        }
        return ret;
    }

    /**
     * Fields are gathered from ob1's class and all its superclasses and compared with equals, with
     * null matching only null. Any reflective failure, such as ob2 not being an instance of the
     * declaring class, counts as a difference.
     */
    public static boolean diffObs(Object ob1, Object ob2) {
        boolean diff = false;

        Class cls = ob1.getClass();
        List<Field> fields = new ArrayList<Field>();
        while (cls != null) {
            Field[] declaredfields = cls.getDeclaredFields();
            for (Field f : declaredfields) {
                EventCompare annotation = f.getAnnotation(EventCompare.class);
                if (annotation != null) {
                    fields.add(f);
                }
            }
            cls = cls.getSuperclass();
        }

        for (Field f : fields) {
            try {
                f.setAccessible(true);
                Object v1 = f.get(ob1);
                Object v2 = f.get(ob2);
                if (v1 == null ? v2 != null : !v1.equals(v2)) {
                    diff = true;
                }
            } catch (Throwable t) {
                diff = true;
            }
        }
        return diff;
    }
}
