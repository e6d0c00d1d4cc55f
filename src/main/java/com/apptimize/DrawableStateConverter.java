/*
 * Converts a DrawableStateSet to and from JSON. Serializing walks each state index and writes its
 * int state ids together with its drawable, encoded through the ConverterRegistry. Deserializing
 * rebuilds a StateListDrawable from the entries and sets aside the state sets of flagged entries,
 * which get no drawable. The registry comes from the Context2 given at construction.
 */
package com.apptimize;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DrawableStateConverter implements Converter<JSONObject, DrawableStateSet>
{
	private ConverterRegistry registry;

	public DrawableStateConverter(Context2 context2)
	{
		this.registry = ConverterRegistry.from(context2);
	}

	@Override
	public JSONObject toSource(DrawableStateSet value) throws JSONException
	{
		JSONArray drawables = new JSONArray();
		try {
			// Each state index becomes one JSON object holding an array of its state ids and the
			// registry-serialized drawable.
			for (int i = 0, size = value.getStateCount(); i < size; i++) {
				int[] stateSet = value.getStateSet(i);
				Drawable drawable = value.getDrawable(i);

				JSONArray arr = new JSONArray();
				for (int stateId : stateSet) {
					arr.put(stateId);
				}

				JSONObject state = new JSONObject();
				state.put(keys[6], arr);
				state.put(keys[7], registry.serialize(DrawableConverter.convert(drawable)));
				drawables.put(state);
			}
		} catch (ConversionException e) {
			throw new ConverterException(keys[5]);
		}

		JSONObject retValue = new JSONObject();
		retValue.put(keys[8], drawables);

		return retValue;
	}

	@Override
	public DrawableStateSet toTarget(JSONObject serialized) throws JSONException
	{
		JSONArray drawables = serialized.getJSONArray(keys[4]);
		StateListDrawable rootDrawable = new StateListDrawable();
		List<int[]> stateSetArray = new ArrayList<>();

		for (int i = 0; i < drawables.length(); i++) {
			JSONObject state = drawables.getJSONObject(i);
			// The state ids pass through JsonMapper and are read as Numbers, so a value such as
			// 16842919L or 16842919.0 becomes the int 16842919.
			List<?> stateSetList = (List<?>) JsonMapper.toJava(state.getJSONArray(keys[1]));
			int[] stateSet = new int[stateSetList.size()];
			for (int j = 0; j < stateSetList.size(); j++) {
				stateSet[j] = ((Number) stateSetList.get(j)).intValue();
			}

			// Entries where the checked key is present and the boolean is true keep only their
			// state set. All other entries need a serialized drawable, which is resolved and added
			// to the root drawable.
			if (state.has(keys[3]) && state.getBoolean(keys[0])) {
				stateSetArray.add(stateSet);
			} else {
				rootDrawable.addState(stateSet, registry.deserialize(state.getJSONObject(keys[2])).resolveDrawable(null));
			}
		}

		return new DrawableStateSet(null, rootDrawable, stateSetArray);
	}

	@Override
	public Class<JSONObject> getSourceClass()
	{
		return JSONObject.class;
	}

	@Override
	public Class<DrawableStateSet> getTargetClass()
	{
		return DrawableStateSet.class;
	}

	private static final String tag = DrawableStateConverter.class.getSimpleName();
	private static final String[] keys = new String[] { "", "", "", "", "", "", "", "", "" };
    public static ActionTypes<JSONArray> jsonArrayType = new BasicActionType(ConverterRegistry.DEFAULT);
}
