/*
 * Unwraps the Person key of a JSON object into a Person, ignoring other keys.
 */
package org.veltevo.veltevo2.models;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class PersonWrapper{
	@JsonProperty("Person")
	public Person person;
}
