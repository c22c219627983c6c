package com.lorlevik.cslm.datagenerator.sequence;

import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.lorlevik.cslm.datagenerator.sequence.serializer.CustomDateSerializer;

import java.io.Serializable;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import org.springframework.data.annotation.Id;

/**
 * Abstract sequence which implements common direct field getters, from the API.
 */
public abstract class AbstractSequence implements Sequence, Serializable {
    /** Serialisation version UID. */
    private static final long serialVersionUID = 1L;
    /** The unique name of the sequence. */
    @Id
    protected String name;
    /** The timestamp when the sequence was created. */
    private Date createStamp;
    /** The timestamp when the sequence was last updated. */
    private Date updateStamp;
    /** The length of the time interval for this lifetime, if any. */
    private Long lifetime;
    /** The unit to which {@link #lifetime} refers to. */
    private TimeUnit lifetimeUnit;

    @Override
    public String getName() {
        return name;
    }
    
    @Override
    public String getType() {
        // Reports the concrete class name, for example "FixedSequence", so clients can tell
        // sequence kinds apart.
        return getClass().getSimpleName();
    }

    @Override
    @JsonSerialize(using = CustomDateSerializer.class)
    public Date getCreateStamp() {
        return createStamp;
    }

    @Override
    public void setCreateStamp(Date createStamp) {
        this.createStamp = createStamp;
    }

    @Override
    @JsonSerialize(using = CustomDateSerializer.class)
    public Date getUpdateStamp() {
        return updateStamp;
    }

    @Override
    public void setUpdateStamp(Date updateStamp) {
        this.updateStamp = updateStamp;
    }

    @Override
    public Long getLifetime(TimeUnit unit) {
    	// No lifetime was set, so there is nothing to convert.
    	if(lifetime == null) {
    		return null;
    	}
        // The lifetime is kept in the unit it was set with and converted on read. TimeUnit.convert
        // truncates, so 90 seconds read in minutes gives 1.
        return unit.convert(lifetime, lifetimeUnit);
    }

    @Override
    public void setLifetime(Long lifetime, TimeUnit unit) {
        // Value and unit are stored together and must be set as a pair.
        this.lifetime = lifetime;
        this.lifetimeUnit = unit;
    }
}
