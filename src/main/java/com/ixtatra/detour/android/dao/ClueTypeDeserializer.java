/*
 * Gson deserializer that builds a Clue from a JSON object, reading each field by key and mapping
 * the type text to a ClueType. Gson's JsonObject.get returns null for an absent key, so a payload
 * without id, name, description, type, sortOrder, hasImage or points fails with a
 * NullPointerException. gameId is the only field that may be left out.
 */
package com.ixtatra.detour.android.dao;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.ixtatra.detour.android.models.Clue;

import java.lang.reflect.Type;

public class ClueTypeDeserializer implements JsonDeserializer<Clue> {

    @Override
    public Clue deserialize(final JsonElement json, final Type typeOfT, final JsonDeserializationContext context) throws JsonParseException {
        final JsonObject jsonObject = json.getAsJsonObject();
        final String ID = jsonObject.get("id").getAsString();
        final String name = jsonObject.get("name").getAsString();
        final String description = jsonObject.get("description").getAsString();
        String type = jsonObject.get("type").getAsString();

        // Any type text other than pic, qr or vid stays UNKNOWN. The match ignores case, so "QR"
        // becomes QR and "gif" stays UNKNOWN.
        Clue.ClueType clueType = Clue.ClueType.UNKNOWN;

        if(type.toLowerCase().equals("pic"))
            clueType = Clue.ClueType.PIC;
        else if(type.toLowerCase().equals("qr"))
            clueType = Clue.ClueType.QR;
        else if(type.toLowerCase().equals("vid"))
            clueType = Clue.ClueType.VID;


        // getAsString also accepts a JSON number, so a numeric sortOrder is kept as its text.
        final String sortOrder = jsonObject.get("sortOrder").getAsString();
        final boolean hasImage = jsonObject.get("hasImage").getAsBoolean();
        final int points = jsonObject.get("points").getAsInt();

        //gameId is optional in the payload
        int gameId = -1;
        if(jsonObject.get("gameId") != null)
            gameId = jsonObject.get("gameId").getAsInt();

        // A clue whose payload has no gameId is built with -1.
        return new Clue(ID, name, description, clueType, sortOrder, hasImage, points, gameId);
    }
}
