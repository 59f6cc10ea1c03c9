/*
 * Feeds the alphabetical all-programs list: it keeps a title-sorted copy of the programs, renders
 * one row per program, and supplies sticky letter headers and a section index for fast scrolling.
 * setPrograms drives everything: it sorts, replaces the list, rebuilds the section tables and
 * notifies the view, so the section methods rely on it having run. Row clicks go back through
 * ProgramClickListener with the guid and the resized banner URL.
 */
package com.quanero.android.allprograms;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.quanero.android.common.custom_views.ChannelLogoView;
import com.quanero.android.common.data.rest.dto.ProgramObject;
import com.quanero.android.common.data.rest.dto.TagObject;
import com.quanero.android.common.ui.ImageLoader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.NavigableMap;
import java.util.Set;
import java.util.TreeMap;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;
import se.quanero.android.R;

public class ProgramsAdapter extends BaseAdapter implements SectionIndexer,
    StickyListHeadersAdapter{

  private List<ProgramObject> programs = new ArrayList<>();
  private LayoutInflater inflater;
  private Context context;
  /**
   * Maps the first list position of each section to that section's number in order of first
   * appearance, so floorEntry can find the section of any position.
   */
  private NavigableMap<Integer, Integer> sectionPositionMap;
  /**
   * Section label to first position, in insertion order; digits share the label 1-9 and letters
   * are uppercased, so a and A fall into one section.
   */
  private LinkedHashMap<String, Integer> sectionIndexMap;
  private String[] sections;
  private ProgramClickListener clickListener;
  private int imageWidth;
  private int imageHeight;

  public ProgramsAdapter(Context context, ProgramClickListener clickListener) {
    this.context = context.getApplicationContext();
    this.inflater = LayoutInflater.from(this.context);
    this.clickListener = clickListener;
    this.imageWidth = (int) this.context.getResources()
        .getDimension(R.dimen.default_list_image_width);
    this.imageHeight = (int) this.context.getResources()
        .getDimension(R.dimen.default_list_image_height);
  }

  public void setPrograms(List<ProgramObject> programs) {
    // Null is treated as an empty list, which clears the adapter and leaves all section tables
    // empty.
    if (programs == null) {
      programs = new ArrayList<>();
    }
    // The caller's list is sorted in place before the copy; sections are rebuilt after the copy
    // because they index into this.programs.
    sortPrograms(programs);
    this.programs.clear();
    this.programs.addAll(programs);
    buildSections();
    notifyDataSetChanged();
  }

  private static int compareByTitle(ProgramObject a, ProgramObject b) {
    return a.getTitle().compareToIgnoreCase(b.getTitle());
  }

  private void sortPrograms(List<ProgramObject> programs) {
    Collections.sort(programs, ProgramsAdapter::compareByTitle);
  }

  private void buildSections() {
    // Insert the sections in the map
    sectionIndexMap = new LinkedHashMap<String, Integer>();
    sectionPositionMap = new TreeMap<Integer, Integer>();
    // j counts the sections found so far. Example: titles 3 Days, Alfa, alpha, Beta give
    // sectionIndexMap {1-9:0, A:1, B:3} and sectionPositionMap {0:0, 1:1, 3:2}.
    int j = 0;
    for (int i = 0; i < programs.size(); i++) {
      String tmp = programs.get(i).getTitle().substring(0, 1);
      String alphabet = tmp.matches("[0-9]") ? "1-9" : tmp.toUpperCase();

      if (!sectionIndexMap.containsKey(alphabet)) {
        sectionIndexMap.put(alphabet, i);
        // Add position-section-index to map
        sectionPositionMap.put(i, j);
        j++;
      }
    }

    Set<String> sectionLetters = sectionIndexMap.keySet();
    // create a list from the set to sort
    ArrayList<String> sectionLetterlist = new ArrayList<String>(sectionLetters);
    // String order puts the digit label before letters, so the example yields sections [1-9, A,
    // B].
    Collections.sort(sectionLetterlist);

    sections = new String[sectionLetterlist.size()];
    sectionLetterlist.toArray(sections);
  }

  @Override
  public int getCount() {
    return programs != null ? programs.size() : 0;
  }

  @Override
  public Object getItem(int position) {
    return getProgram(position);
  }

  public ProgramObject getProgram(int position) {
    return programs != null && programs.size() > position ?
        programs.get(position) : null;
  }

  @Override
  public long getItemId(int position) {
    // The guid must be a decimal integer string, since it is parsed to form the row id.
    return Integer.valueOf(programs.get(position).getGuid());
  }

  @Override
  public int getViewTypeCount() {
    return 2;
  }

  @Override
  public int getItemViewType(int position) {
    return getProgram(position) != null ? 1 : 0;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    ProgramViewHolder holder;

    if (convertView == null) {
      convertView = inflater.inflate(R.layout.allprograms_item, parent,
          false);
      holder = new ProgramViewHolder(convertView);
      convertView.setTag(holder);
    } else {
      holder = (ProgramViewHolder) convertView.getTag();
    }

    ProgramObject program = getProgram(position);

    // Image
    String imageUrl = ImageLoader.resizeUrl(program.getBannerUrl(), imageWidth,
        imageHeight);
    if (!imageUrl.isEmpty()) {
      ImageLoader.loadWithResId(imageUrl, holder.image, R.drawable.placeholder_16_9);
    } else {
      holder.image.setImageResource(R.drawable.placeholder_16_9);
    }

    // Title
    holder.title.setText(program.getTitle());

    // Footer text
    if (program.getFlags() != null && program.getFlags().contains("one_off")) {
      holder.footer.setVisibility(View.GONE);
    } else {
      int seasons = program.getNumberOfSeasons();
      int stringResId = seasons > 1 ? R.string.startpage_number_of_seasons
          : R.string.startpage_number_of_seasons_singular;
      holder.footer
          .setText(String.format(context.getString(stringResId), seasons));
      holder.footer.setVisibility(View.VISIBLE);
    }

    // On click
    View finalConvertView = convertView;
    // The listener is replaced on every bind so that a recycled row reports the program it
    // currently shows.
    convertView.setOnClickListener((v)->onItemClick(program, imageUrl, finalConvertView));

    // Channel
    String channelId = null;
    // Only the first channel's id is used for the logo, and it must parse as an integer; with no
    // channels the logo view is hidden.
    if (program.getChannels()!= null && program.getChannels().size() > 0) {
      channelId = ((TagObject) program.getChannels().get(0)).getId();
    }
    if (channelId != null) {
      holder.channelLogo.setChannelId(Integer.valueOf(channelId));
    } else {
      holder.channelLogo.setVisibility(View.INVISIBLE);
    }

    return convertView;
  }

  private void onItemClick(ProgramObject program, String imageUrl, View view) {
    clickListener.onProgramClicked(program.getGuid(), imageUrl);
  }

  @Override
  public Object[] getSections() {
    return sections;
  }

  @Override
  public int getPositionForSection(int section) {
    // Out-of-range sections return -1; otherwise the sorted label is looked up, e.g. section 1
    // gives A and position 1 in the example.
    if (section > -1 && section < sections.length) {
      return sectionIndexMap.get(sections[section]);
    } else {
      return -1;
    }
  }

  @Override
  public int getSectionForPosition(int position) {
    // floorEntry picks the nearest section start at or before the position, e.g. position 2 finds
    // entry 1 and returns section 1.
    return sectionPositionMap.floorEntry(position).getValue();
  }

  @Override
  public View getHeaderView(int position, View convertView, ViewGroup parent) {
    IndexLabelHolder holder;
    if (convertView == null) {
      holder = new IndexLabelHolder();
      convertView = inflater.inflate(R.layout.allprograms_index_label, parent, false);
      holder.label = (TextView) convertView;
      convertView.setTag(holder);
    } else {
      holder = (IndexLabelHolder) convertView.getTag();
    }
    // The label is the title's first character as written, with digits shown as 1-9; letters are
    // not uppercased here.
    String header = "" + programs.get(position).getTitle().subSequence(0, 1).charAt(0);
    header = (header.matches("[0-9]") ? "1-9" : header);
    holder.label.setText(header);
    return convertView;
  }

  @Override
  public long getHeaderId(int position) {
    // The header id is the first character of the group label: letters including åäö are
    // uppercased, digits map to 1-9 and anything else to #, e.g. alpha gives 65 and 3 Days gives
    // 49.
    String tmp = programs.get(position).getTitle().substring(0, 1);

    String result;
    if (tmp.matches("[a-zA-ZåäöÅÄÖ]")) {
      result = tmp.toUpperCase();
    } else if (tmp.matches("[0-9]")) {
      result = "1-9";
    } else {
      result = "#";
    }
    return result.charAt(0);
  }

  class IndexLabelHolder {
    TextView label;
  }

  protected static class ProgramViewHolder {
    final ImageView image;
    final TextView title;
    final TextView footer;
    final ChannelLogoView channelLogo;

    public ProgramViewHolder(View v) {
      this.image = (ImageView) v.findViewById(R.id.allprograms_preview_image);
      this.title = (TextView) v.findViewById(R.id.allprograms_format_title);
      this.footer = (TextView) v.findViewById(R.id.allprograms_footer_text);
      this.channelLogo = (ChannelLogoView) v.findViewById(R.id.channel_logo);
    }
  }

  public interface ProgramClickListener {
    void onProgramClicked(String programId, String imageUrl);
  }

}
