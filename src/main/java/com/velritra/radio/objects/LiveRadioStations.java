/*
 * Single shared holder for the live station list, which starts as an empty array; addSations
 * replaces the array instead of appending to it.
 */
package com.velritra.radio.objects;

public class LiveRadioStations {
	private static LiveRadioStations liveStations = new LiveRadioStations();
	private Station[] stations = new Station[0];

	public static LiveRadioStations getRadionStations(){ return liveStations; }

	public void addSations(Station[] stations){ this.stations = stations; }

	public Station[] getStations(){ return stations; }

	/**
	 * An inner, non-static class, so each Station needs an enclosing LiveRadioStations instance.
	 */
	public class Station{
		public String stationName;
		public String stationId;
		public String stationUrl;
	}
}
