/*
 * Maps an agency row with a generated key and explicit column names. Java code may set only the
 * facility id, name and state code. The address, numbers and contact fields are filled by
 * Hibernate, which accesses fields directly, and are read through getters.
 */
package com.eldano.jhaven.dao.dt;

import javax.persistence.*;

import org.hibernate.annotations.GenericGenerator;

/**
 * An agency. The snapshot columns of ProviderMap are named here.
 */
@Entity
@Table(name = "PROVIDER")
public class Provider {

    /**
     * A generated uuid that stays null until the first save; facilityId is a separate code that
     * can be set.
     */
    @Id
    @GeneratedValue(generator = "uuid")
    @GenericGenerator(name = "uuid", strategy = "uuid")
    private String id;

    @Column(name = "FACILITY_ID")
    private String facilityId;

    @Column(name = "FACILITY_NAME")
    private String facilityName;

    @Column(name = "ADDRESS_LINE1")
    private String addressLine1;

    @Column(name = "ADDRESS_LINE2")
    private String addressLine2;

    @Column(name = "CITY")
    private String city;

    /**
     * The field facilityStateCode lives in column STATE_CODE: HQL and criteria use the field name,
     * SQL uses the column.
     */
    @Column(name = "STATE_CODE")
    private String facilityStateCode;

    @Column(name = "ZIP_CODE")
    private String zipCode;

    /**
     * All numbers are strings, so leading zeros are kept and no length or digit check happens
     * here.
     */
    @Column(name = "NPI")
    private String npi;

    /**
     * Likewise queried as facilityCmsCertificationNumber but stored in CCN.
     */
    @Column(name = "CCN")
    private String facilityCmsCertificationNumber;

    @Column(name = "STATE_PROVIDER_NUMBER")
    private String stateProviderNumber;

    /**
     * The contact fields have getters only, so they change only through the database.
     */
    @Column(name = "CONTACT_NAME")
    private String contactName;

    @Column(name = "CONTACT_PHONE")
    private String contactPhone;

    @Column(name = "CONTACT_PHONE_EXT")
    private String contactPhoneExtension;

    public String getId() {
        return id;
    }

    public String getFacilityId() {
        return facilityId;
    }

    public void setFacilityId(String facilityId) {
        this.facilityId = facilityId;
    }

    public String getFacilityName() {
        return facilityName;
    }

    public void setFacilityName(String facilityName) {
        this.facilityName = facilityName;
    }

    public String getAddressLine1() {
        return addressLine1;
    }

    public String getAddressLine2() {
        return addressLine2;
    }

    public String getCity() {
        return city;
    }

    public String getFacilityStateCode() {
        return facilityStateCode;
    }

    public void setFacilityStateCode(String facilityStateCode) {
        this.facilityStateCode = facilityStateCode;
    }

    public String getZipCode() {
        return zipCode;
    }

    public String getNpi() {
        return npi;
    }

    public String getFacilityCmsCertificationNumber() {
        return facilityCmsCertificationNumber;
    }

    public String getStateProviderNumber() {
        return stateProviderNumber;
    }

    public String getContactName() {
        return contactName;
    }

    public String getContactPhone() {
        return contactPhone;
    }

    public String getContactPhoneExtension() {
        return contactPhoneExtension;
    }
}
