package com.cynebex.bean;

import java.io.Serializable;

/**
 * An emergency contact. Two contacts with the same name and number are equal, which is how the
 * contact lists find the one to remove.
 */
public class SOSContact implements Serializable {

	private String name;
	private String phno;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPhno() {
		return phno;
	}

	public void setPhno(String phno) {
		this.phno = phno;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof SOSContact)) {
			return false;
		}
		SOSContact other = (SOSContact) o;
		return (name == null ? other.name == null : name.equals(other.name))
				&& (phno == null ? other.phno == null : phno.equals(other.phno));
	}

	@Override
	public int hashCode() {
		return 31 * (name == null ? 0 : name.hashCode()) + (phno == null ? 0 : phno.hashCode());
	}
}
