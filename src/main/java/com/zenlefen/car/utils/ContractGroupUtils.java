/*
 * Buckets contracts in a LinkedHashMap keyed by order number, then turns each bucket into a
 * ContractGroup, so groups follow first appearance and contracts keep their input order inside a
 * group.
 */
package com.zenlefen.car.utils;

import com.zenlefen.car.model.ContractInfo;
import com.zenlefen.car.model.ContractGroup;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Groups contracts by their order number, in the order the orders first appear.
 */
public class ContractGroupUtils {

    public static List<ContractGroup> groupByOrderNumber(List<ContractInfo> contracts) {
        if (contracts == null) {
            return null;
        }
        // For input orders A, B, A the result is A with the first and third contracts, then B with
        // the second; contracts without an order number share one null-keyed group.
        Map<String, List<ContractInfo>> groups = new LinkedHashMap<>();
        for (ContractInfo contract : contracts) {
            List<ContractInfo> group = groups.get(contract.getOrderNumber());
            if (group == null) {
                group = new ArrayList<>();
                groups.put(contract.getOrderNumber(), group);
            }
            group.add(contract);
        }
        List<ContractGroup> result = new ArrayList<>();
        for (Map.Entry<String, List<ContractInfo>> entry : groups.entrySet()) {
            result.add(new ContractGroup(entry.getKey(), entry.getValue()));
        }
        return result;
    }
}
