/*
 * Holds one delivery's waybill, status, parties, address, remarks, signature and two flags as a
 * serializable bean. Each getter returns its field as stored, and each setter overwrites it with
 * no checks.
 */
package scanner;

import java.io.Serializable;

public class DeliveryRecord implements Serializable {
    /**
     * These fields are package-private, so other scanner classes can read and write them directly;
     * every string stays null until it is set.
     */
    String status;
    String waybillNumber;

    String origin, destination, customerName, address,
        remarks, phone, signature;

    /**
     * Boxed Booleans, false until set: the scan screen unboxes getVerified() and getSynced().
     */
    Boolean verified = false, synced = false;

    public String getStatus(){
        return status;
    }

    public String getWaybillNumber(){
        return waybillNumber;
    }

    public Boolean getVerified(){
        return verified;
    }

    public String getRemarks(){
        return remarks;
    }

    public String getDestination(){
        return destination;
    }

    public String getOrigin(){
        return origin;
    }

    public String getCustomerName(){
        return customerName;
    }

    public String getAddress(){
        return address;
    }

    public String getPhone(){
        return phone;
    }

    public Boolean getSynced(){
        return synced;
    }

    public String getSignature(){
        return signature;
    }

    public void setStatus(String status){
        this.status = status;
    }

    /**
     * The parameter is stored as waybillNumber with no trimming or format check.
     */
    public void setWaybillNumber(String number){
        this.waybillNumber = number;
    }

    /**
     * Accepts null, after which getVerified returns null instead of false.
     */
    public void setVerified(Boolean verified){
        this.verified = verified;
    }

    public void setRemarks(String remarks){
        this.remarks = remarks;
    }

    public void setDestination(String destination){
        this.destination = destination;
    }

    public void setOrigin(String origin){
        this.origin = origin;
    }

    public void setCustomerName(String name){
        this.customerName = name;
    }

    public void setAddress(String address){
        this.address = address;
    }

    public void setPhone(String phone){
        this.phone = phone;
    }

    /**
     * The same holds for synced: passing null here makes getSynced return null.
     */
    public void setSynced(Boolean synced){
        this.synced = synced;
    }

    public void setSignature(String signature){
        this.signature = signature;
    }
}
