/*
 * Common base for database entities that holds the _id key and an update timestamp, with identity
 * and hashing resting on _id alone.
 */
package com.norradex.appmarket.bean;

import com.lidroid.xutils.db.annotation.Column;

public abstract class EntityBase {

	@Column(column = "_id")
	protected long _id;
	@Column(column = "updateTimeStamp")
	protected long updateTimeStamp;
	
	
	public long get_id() {
		return _id;
	}
	public void set_id(long _id) {
		this._id = _id;
	}
	public void setUpdateTimeStamp(long updateTimeStamp) {
		this.updateTimeStamp = updateTimeStamp;
	}
	/**
	 * Stamps the current time on the first read when no value was set, so later reads return that
	 * same value.
	 */
	public long getUpdateTimeStamp() {
		if(updateTimeStamp==0){
			updateTimeStamp = System.currentTimeMillis();
		}
		return updateTimeStamp;
	}
	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if ((o == null) || (this.getClass() != o.getClass())) return false;

		EntityBase that = (EntityBase)o;
		if (_id != that._id) return false;

		return true;
	}

	@Override
	public int hashCode() {
		return (int) (_id ^ (_id >>> 32));
	}


}
