/*
 * Groups ContractInfo items under one order number, built either empty and then filled by setters,
 * or in one step by the two-argument constructor.
 */
package com.zenlefen.car.model;

import java.util.List;

/**
 * The contracts of one order, grouped on the client.
 */
public class ContractGroup {

    private String orderNo;
    private List<ContractInfo> contractItem;

    public ContractGroup() {
    }

    public ContractGroup(String orderNo, List<ContractInfo> contractItem) {
        this.orderNo = orderNo;
        // The list is kept by reference, not copied, so later changes to the caller's list show
        // through getContractItem.
        this.contractItem = contractItem;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public List<ContractInfo> getContractItem() {
        return contractItem;
    }

    public void setContractItem(List<ContractInfo> contractItem) {
        this.contractItem = contractItem;
    }
}
