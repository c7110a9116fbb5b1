/*
 * Does the work behind the contact-list Observable. The contacts given at construction are
 * converted by ContactPinyinConverter into section entries, sorted by their natural order and
 * emitted as one list, and then the stream completes. It runs on whatever scheduler the subscriber
 * chooses.
 */
package com.selreno.hyt.wedate.view.activity;

import com.selreno.hyt.wedate.bean.ContactPhoneBean;
import com.selreno.hyt.wedate.tools.ContactPinyinConverter;
import com.selreno.hyt.wedate.tools.SectionItem;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import java.util.ArrayList;
import java.util.List;

import kotlin.collections.CollectionsKt;

/* Converts the contacts into sorted pinyin entries and emits them once. */
final class PinyinContactSource implements ObservableOnSubscribe<ArrayList<SectionItem<ContactPhoneBean>>>	{
	@Override
	public final void subscribe(ObservableEmitter<ArrayList<SectionItem<ContactPhoneBean>>> e)	{
		ArrayList<SectionItem<ContactPhoneBean>> contactList;
		// This runs again on each subscribe, converting the list anew each time.
		contactList = ContactPinyinConverter.convert((List) contacts);
		CollectionsKt.sort((List) contactList);
		e.onNext(contactList);
		e.onComplete();
	}
	PinyinContactSource(ArrayList<ContactPhoneBean> contacts)	{
		super();
		this.contacts = contacts;
	}
	final ArrayList<ContactPhoneBean> contacts;
}
