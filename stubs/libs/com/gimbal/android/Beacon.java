// Stand-in for the Gimbal beacon SDK's beacon (com.gimbal.android.Beacon), which no registry
// serves: the identifier, name and battery level of a sighted beacon.
package com.gimbal.android;

public class Beacon {

    public enum BatteryLevel {
        LOW, MEDIUM_LOW, MEDIUM_HIGH, HIGH
    }

    private final String identifier;
    private final String name;
    private final BatteryLevel batteryLevel;

    public Beacon(String identifier, String name, BatteryLevel batteryLevel) {
        this.identifier = identifier;
        this.name = name;
        this.batteryLevel = batteryLevel;
    }

    public String getIdentifier() {
        return identifier;
    }

    public String getName() {
        return name;
    }

    public BatteryLevel getBatteryLevel() {
        return batteryLevel;
    }

    @Override
    public String toString() {
        return "Beacon[" + identifier + ", " + name + ", " + batteryLevel + "]";
    }
}
