/*
 * Adapts a SparseArray of Group headers and their Children rows to an ExpandableListView.
 * Positions are looked up as SparseArray keys, so the keys must run 0..n-1 without gaps. Group and
 * child rows show an editable or sent icon chosen by the group's status. Clicking a child opens
 * FocoFragment in content_frame, passing an id_foco only when the table code is 1.
 */
package Consulta;

import Entidades.Investigacao;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckedTextView;
import android.widget.TextView;

import com.cyvaro.entomob.FocoFragment;
import com.cyvaro.entomob.R;

public class ConsultaListAdapter extends BaseExpandableListAdapter {

	/**
	 * Shared with the caller, not copied; its keys double as group positions.
	 */
	private final SparseArray<Group> groups;
	public LayoutInflater inflater;
	public Activity activity;
	int idTabela; 
	public ConsultaListAdapter(Activity act, SparseArray<Group> groups, int idTabela) {
		activity = act;
		this.groups = groups;
		this.idTabela = idTabela;
		inflater = act.getLayoutInflater();
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return groups.get(groupPosition).children.get(childPosition)
				.getTexto();
	}
	public String getNome(int groupPosition){
		// Returns the fourth '-'-separated piece of the title; a title with fewer than four pieces
		// makes the index throw ArrayIndexOutOfBoundsException.
		return groups.get(groupPosition).titulo.split("-")[3];
	}
	private int getAtiv(int groupPosition){
		// Same piece as getNome, parsed as an int, so it also throws NumberFormatException when
		// that piece is not a plain integer.
		return Integer.parseInt(groups.get(groupPosition).titulo.split("-")[3]);
	}
	
	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return groups.get(groupPosition).children.get(childPosition).getId();
	}
	
	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		final String children = (String) getChild(groupPosition, childPosition);
		final Long id = getChildId(groupPosition, childPosition);
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.consulta_detalhe, null);
		}
		TextView text = (TextView) convertView.findViewById(R.id.textView1);
		text.setText(children);
		// Status 0 shows the editable icon on the right of the text, any other value the sent
		// icon.
		if(groups.get(groupPosition).status==0){
			text.setCompoundDrawablesWithIntrinsicBounds(0,  0, R.drawable.editavel, 0);}
		else{
			text.setCompoundDrawablesWithIntrinsicBounds(0,  0, R.drawable.enviado, 0);}
		

		// The listener is set again on every call, so a recycled view always opens the id of the
		// row it now shows.
		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				chamaEdicao(idTabela, id);
				
			}
		});
		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return groups.get(groupPosition).children.size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return groups.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return groups.size();
	}

	@Override
	public void onGroupCollapsed(int groupPosition) {
		super.onGroupCollapsed(groupPosition);
	}

	@Override
	public void onGroupExpanded(int groupPosition) {
		super.onGroupExpanded(groupPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		// Every group reports id 0, consistent with hasStableIds returning false.
		return 0;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.consulta_grupo, null);
		}
		Group group = (Group) getGroup(groupPosition);
		((CheckedTextView) convertView).setText(group.titulo);
		((CheckedTextView) convertView).setChecked(isExpanded);
		if (group.status==0)
			((CheckedTextView) convertView).setCompoundDrawablesWithIntrinsicBounds( R.drawable.editavel, 0,0, 0);
		else
			((CheckedTextView) convertView).setCompoundDrawablesWithIntrinsicBounds( R.drawable.enviado, 0,0, 0);
		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return false;
	}
	private void chamaEdicao(int idTabela, Long id){
		Fragment fragment = new FocoFragment();
		Bundle args = new Bundle();
		// Only table code 1 puts id_foco into the arguments, taken from an Investigacao built with
		// the clicked id; other codes open FocoFragment with an empty Bundle.
		if(idTabela ==1){
		Investigacao inv = new Investigacao(0,id);
		args.putLong("id_foco", inv.getId_foco());
		}
		fragment.setArguments(args);

		FragmentManager fragmentManager = activity.getFragmentManager();
		FragmentTransaction ft = fragmentManager.beginTransaction();
		// Replaces whatever fragment is in content_frame, without adding the transaction to the
		// back stack.
		ft.replace(R.id.content_frame, fragment);
		ft.commit();
	}
}
