/*
 * Orders services by process name and then by class name, both in natural string order, returning
 * 0 only when both match; ProxyRegistry sorts proxy services with it so that each process forms
 * one contiguous run.
 */
package app.dynamic;

import android.content.pm.ServiceInfo;

import java.util.Comparator;

public class ServiceProcessComparator implements Comparator {

    @Override
    public int compare(Object o1, Object o2) {
        ServiceInfo s1 = (ServiceInfo)o1;
        ServiceInfo s2 = (ServiceInfo)o2;

        if (s1.processName.compareTo(s2.processName) <= 0) {
            if (s1.processName.compareTo(s2.processName) == 0) {
                if (s1.name.compareTo(s2.name) > 0) {
                    return 1;
                } else if (s1.name.compareTo(s2.name) == 0) {
                    return 0;
                }
            }
            return -1;
        } else {
            return 1;
        }
    }

}
