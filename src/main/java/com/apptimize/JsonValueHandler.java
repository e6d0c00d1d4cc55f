/*
 * ValueHandler that feeds JSON experiment state into its owning JsonLoader. It reports itself
 * ready at once and returns no value from load. When onLoaded receives a JSON object, it builds an
 * ExperimentState from it and the stored Environment2, then stores the result in the loader's
 * experimentState field. An InvalidStateException is logged as a warning.
 */
package com.apptimize;

import org.json.JSONObject;

class JsonValueHandler extends ValueHandler<JSONObject> {
	final Environment2 env;
	final JsonLoader outer;
	private static final String[] strings;

	static {
		strings = new String[] { decode(""), decode("") };
	}
	
	JsonValueHandler(JsonLoader loader, Environment2 environment) {
		this.outer = loader;
		this.env = environment;
	}

	@Override
	public boolean isReady() {
		return true;
	}
	
	@Override
	public String getName() {
		return strings[1];
	}

	@Override
	public JSONObject load() {
		return null;
	}

	@Override
	public void onLoaded(JSONObject json) {
		try {
			// A null argument, or an InvalidStateException from the read or create step, leaves
			// the loader's existing experimentState untouched.
			if(json != null) this.outer.experimentState = ExperimentState.create(JsonReader.read(json), this.env);
		} catch (InvalidStateException e) {
			Logger.warn(JsonLoader.logTag, strings[0], e);
		}
		
	}
	
	// XORs each character with a rotating five-value key.
	private static String decode(String value) {
		char[] chars = value.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
				case 0:
					key = 126;
					break;
				case 1:
					key = 105;
					break;
				case 2:
					key = 25;
					break;
				case 3:
					key = 70;
					break;
				default:
					key = 85;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}
}
