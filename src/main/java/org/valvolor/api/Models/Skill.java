/*
 * Represents a named skill with an optional server id. It can be parcelled, sorted by name length,
 * and read from or written to JSON through a custom Gson adapter. An id of -1 marks a skill with
 * no server id. newSkill is true after every constructor and is never written to a parcel or to
 * JSON, so only setNewSkill can clear it.
 */
package org.valvolor.api.Models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

import retrofit2.Converter;
import retrofit2.converter.gson.GsonConverterFactory;

public class Skill implements Parcelable, Comparable{
    private Integer id;
    private String name;
    private boolean newSkill;

    /**
     * A leading byte of 0 means the id was null; otherwise an int follows, matching writeToParcel.
     */
    protected Skill(Parcel in) {
        if (in.readByte() == 0) {
            id = null;
        } else {
            id = in.readInt();
        }
        name = in.readString();
        newSkill = true;
    }



    public Skill(String name){
        this.name = name;
        this.id = -1;
        newSkill = true;
    }

    public Skill(String name, int id){
        this.name = name;
        this.id = id;
        newSkill = true;
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getName() {
        // A null name reads as empty, which toString and compareTo rely on.
        if(this.name==null){
            return "";
        }
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String toString(){
        // Lowercases the name and strips spaces, so "Food Prep" with id 3 gives "foodprep - 3 -
        // true".
        String value = getName().toLowerCase().replaceAll(" ","");
        return value + " - " + id + " - " + isNewSkill();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        if (id == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(id);
        }
        dest.writeString(name);
    }

    @Override
    public int compareTo(Object skill) {
        // Orders only by name length: "cook" against "driving" gives 4 - 7 = -3. Names of equal
        // length compare as 0, and a non-Skill argument throws ClassCastException.
        int lengthDiff = this.getName().length() - ((Skill)skill).getName().length();
        return lengthDiff;
    }

    @Override
    public boolean equals(Object skill) {
        // Matches on id, case-insensitive name and newSkill. A non-Skill argument, a null id or a
        // null own name throws inside the try and yields false.
        try{
            Skill s = (Skill)skill;
            return (this.id.equals((s.getId())) && this.name.toLowerCase().equals(s.getName().toLowerCase()) && this.isNewSkill()==s.isNewSkill());
        }catch(Exception e) {
            return false;
        }
    }

    public boolean isNewSkill() {
        return newSkill;
    }

    public void setNewSkill(boolean newSkill) {
        this.newSkill = newSkill;
    }

    public static final Parcelable.Creator<Skill> CREATOR = new Parcelable.Creator<Skill>() {
        @Override
        public Skill createFromParcel(Parcel in) {
            return new Skill(in);
        }

        @Override
        public Skill[] newArray(int size) {
            return new Skill[size];
        }
    };

    /**
     * Gives Retrofit a Gson converter in which SkillAdapter handles every Skill value.
     */
    public static Converter.Factory createSkillConverterFactory(){
        Gson gson = new GsonBuilder().registerTypeAdapter(Skill.class, new SkillAdapter()).create();
        return GsonConverterFactory.create(gson);
    }

    static class SkillAdapter extends TypeAdapter<Skill> {

        @Override
        public void write(JsonWriter writer, Skill skill) throws IOException {
            writer.beginObject();
            writer.name("name");
            writer.value(skill.name);
            writer.name("id");
            // A null id is written as JSON null.
            writer.value(skill.id);
            writer.endObject();
        }

        @Override
        public Skill read(JsonReader reader) throws IOException {
            Skill skill;
            // A bare JSON string becomes a skill with that name and id -1. An object has its id
            // and name read, and any other keys are skipped.
            if(reader.peek().equals(JsonToken.STRING)) {
                skill = new Skill(reader.nextString());
            }else {
                String name=null;
                int id=-1;
                reader.beginObject();
                while(reader.peek() != JsonToken.END_OBJECT){
                    String key = reader.nextName();
                    if(key.equals("id")){
                        id = reader.nextInt();
                    }else if(key.equals("name")){
                        name = reader.nextString();
                    }else{
                        reader.skipValue();
                    }
                }
                reader.endObject();
                // An absent id stays -1 and takes the name-only constructor, which also stores -1.
                if(id!=-1){
                    skill = new Skill(name,id);
                }else{
                    skill = new Skill(name);
                }
            }
            return skill;
        }
    }

}
