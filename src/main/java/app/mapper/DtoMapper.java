/*
 * Converts between the app.model entities and the service DTOs in both directions: write methods
 * fill a caller-supplied model object from a DTO, and read methods fill a caller-supplied DTO from
 * a model. Events are dispatched by runtime type among the single, recurrent-week and
 * recurrent-date kinds, and each kind copies its own extra fields. Nested categories go into newly
 * created objects through writeCategory or readCategory, which map the type enum through
 * toItemKind or toItemType. Calendar days and totals build a new DTO event for each model event
 * via readEvent. All methods are static and share no state.
 */
package app.mapper;

import app.model.ActualEvent;
import app.model.CalendarDay;
import app.model.CategorySummary;
import app.model.CategoryTotal;
import app.model.CustomPeriod;
import app.model.ItemCategory;
import app.model.ItemType;
import app.model.RecurrentDateEvent;
import app.model.RecurrentWeekEvent;
import app.model.SingleEvent;

import com.an.easybudget.sl.dto.VBaseEvent;
import com.an.easybudget.sl.dto.VCalendarDay;
import com.an.easybudget.sl.dto.VCustomPeriod;
import com.an.easybudget.sl.dto.VItemCategory;
import com.an.easybudget.sl.dto.VItemType;
import com.an.easybudget.sl.dto.VRecurrentDateEvent;
import com.an.easybudget.sl.dto.VRecurrentWeekEvent;
import com.an.easybudget.sl.dto.VSingleEvent;
import com.an.easybudget.sl.dto.VTotalBaseEvent;
import com.an.easybudget.sl.dto.VTotalItemCategory;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Copies values between the stored model objects and the service DTOs.
 */
public class DtoMapper {

  /**
   * Maps each of the three DTO type constants to the model constant of the same name; any other
   * constant reaches the default and throws RuntimeException, and a null argument makes the switch
   * throw NullPointerException.
   */
  public static ItemType.CategoryType toItemKind(VItemType.Type type) {
    return switch (type) {
      case Income -> ItemType.CategoryType.Income;
      case Expense -> ItemType.CategoryType.Expense;
      case Saving -> ItemType.CategoryType.Saving;
      default -> throw new RuntimeException("Not implemented");
    };
  }
  /**
   * Inverse of toItemKind: Income, Expense and Saving map across by name, any other model constant
   * throws RuntimeException, and null throws NullPointerException.
   */
  public static VItemType.Type toItemType(ItemType.CategoryType type) {
    return switch (type) {
      case Income -> VItemType.Type.Income;
      case Expense -> VItemType.Type.Expense;
      case Saving -> VItemType.Type.Saving;
      default -> throw new RuntimeException("Not implemented");
    };
  }
  /**
   * Copies key, start date and end date from the DTO into the given model period; both arguments
   * must be non-null.
   */
  public static void writePeriod(VCustomPeriod period, CustomPeriod actualPeriod) {
    actualPeriod.setKey(period.getPk_key());
    actualPeriod.setStartDate(period.getStartDate());
    actualPeriod.setToDate(period.getToDate());
  }
  /**
   * Picks the branch from the DTO's runtime type and casts actual to the matching model class, so
   * a mismatched pair, such as a VSingleEvent with a RecurrentWeekEvent, throws
   * ClassCastException. A DTO of any other type leaves actual unchanged. The event type is set
   * only by readEvent, not here.
   */
  public static void writeEvent(VBaseEvent event, ActualEvent actual) {
    if(event instanceof VSingleEvent singleEvent) {
      SingleEvent singleActual = (SingleEvent) actual;
      singleActual.setPkKey(singleEvent.getPk_key());
      // The recurrent-event foreign key becomes the model's parent id; only this branch copies it
      // and the hidden flag.
      singleActual.setParentId(singleEvent.getFk_recurrentEvent());
      singleActual.setHeader(singleEvent.getHeader());
      singleActual.setDescription(singleEvent.getDescription());
      singleActual.setStartDate(singleEvent.getStartDate());
      singleActual.setToDate(singleEvent.getToDate());
      singleActual.setStartTime(singleEvent.getStartTime());
      singleActual.setToTime(singleEvent.getToTime());
      singleActual.setAssociator(singleEvent.getAssociator());
      singleActual.setReminderInMinutes(singleEvent.getReminderInMinutes());
      singleActual.setNotificationIds(singleEvent.getNotificationIds());
      singleActual.setTemplate(singleEvent.isTemplate());
      singleActual.setHidden(singleEvent.isHidden());
      singleActual.setCalendarDate(singleEvent.getCalendarDate());
      singleActual.setAmount(singleEvent.getAmount());
      // A category is copied into a fresh ItemCategory only when the DTO has one; with a null
      // category the model's existing category is left as it was, not cleared.
      if(event.getItemCategory() != null) {
        ItemCategory actualCategory = new ItemCategory();
        writeCategory(singleEvent.getItemCategory(), actualCategory);
        singleActual.setCategory(actualCategory);
      }
    } else if(event instanceof VRecurrentWeekEvent weekEvent) {
      // The week branch adds weekdays, frequency and the forever flag, and sets no hidden flag.
      RecurrentWeekEvent weekActual = (RecurrentWeekEvent) actual;
      weekActual.setPkKey(weekEvent.getPk_key());
      weekActual.setHeader(weekEvent.getHeader());
      weekActual.setDescription(weekEvent.getDescription());
      weekActual.setStartDate(weekEvent.getStartDate());
      weekActual.setStartTime(weekEvent.getStartTime());
      weekActual.setToDate(weekEvent.getToDate());
      weekActual.setToTime(weekEvent.getToTime());
      weekActual.setWeekdays(weekEvent.getWeekdays());
      weekActual.setFrequency(weekEvent.getFrequency());
      weekActual.setAssociator(weekEvent.getAssociator());
      weekActual.setReminderInMinutes(weekEvent.getReminderInMinutes());
      weekActual.setNotificationIds(weekEvent.getNotificationIds());
      weekActual.setTemplate(weekEvent.isTemplate());
      weekActual.setCalendarDate(weekEvent.getCalendarDate());
      weekActual.setForever(weekEvent.isForever());
      weekActual.setAmount(weekEvent.getAmount());
      if(event.getItemCategory() != null) {
        ItemCategory actualCategory = new ItemCategory();
        writeCategory(weekEvent.getItemCategory(), actualCategory);
        weekActual.setCategory(actualCategory);
      }
    } else if(event instanceof VRecurrentDateEvent dateEvent) {
      // The date branch adds month, day, iteration and the forever flag.
      RecurrentDateEvent dateActual = (RecurrentDateEvent) actual;
      dateActual.setPkKey(dateEvent.getPk_key());
      dateActual.setHeader(dateEvent.getHeader());
      dateActual.setDescription(dateEvent.getDescription());
      dateActual.setStartDate(dateEvent.getStartDate());
      dateActual.setToDate(dateEvent.getToDate());
      dateActual.setMonth(dateEvent.getMonth());
      dateActual.setDay(dateEvent.getDay());
      dateActual.setStartTime(dateEvent.getStartTime());
      dateActual.setToTime(dateEvent.getToTime());
      dateActual.setAssociator(dateEvent.getAssociator());
      dateActual.setReminderInMinutes(dateEvent.getReminderInMinutes());
      dateActual.setNotificationIds(dateEvent.getNotificationIds());
      dateActual.setTemplate(dateEvent.isTemplate());
      dateActual.setIteration(dateEvent.getIteration());
      dateActual.setCalendarDate(dateEvent.getCalendarDate());
      dateActual.setForever(dateEvent.isForever());
      dateActual.setAmount(dateEvent.getAmount());
      if(event.getItemCategory() != null) {
        ItemCategory actualCategory = new ItemCategory();
        writeCategory(dateEvent.getItemCategory(), actualCategory);
        dateActual.setCategory(actualCategory);
      }
    }
  }
  /**
   * Copies key, title and associator first, then converts the type through toItemKind, so an
   * unmapped or null type throws after those three fields are already written.
   */
  public static void writeCategory(VItemCategory category, ItemCategory actualCategory) {
    actualCategory.setPkKey(category.getPk_key());
    actualCategory.setTitle(category.getTitle());
    actualCategory.setAssociator(category.getAssociator());
    actualCategory.setType(toItemKind(category.getType()));
  }
  /**
   * Copies date, key and holidays, the last stored as the special calendar day, from the model day
   * into the DTO.
   */
  public static void readDay(CalendarDay actualDay, VCalendarDay day) {
    day.setDate(actualDay.getDate());
    day.setPk_key(actualDay.getPkKey());
    day.setSpecialCalendarDay(actualDay.getHolidays());
    // Events are converted only when the list is non-empty; an empty list leaves the DTO's events
    // as they were, and a null list throws NullPointerException.
    if(actualDay.getEvents().size() > 0)
      readEvents(actualDay.getEvents(), day);
  }

  public static void readPeriod(CustomPeriod actualPeriod, VCustomPeriod period) {
    period.setPk_key(actualPeriod.getKey());
    period.setStartDate(actualPeriod.getStartDate());
    period.setToDate(actualPeriod.getToDate());
  }
  /**
   * Mirror of writeEvent: branches on the model's runtime type and casts event to the matching DTO
   * class, throwing ClassCastException on a mismatch; a model of any other type leaves event
   * untouched.
   */
  public static void readEvent(ActualEvent actual, VBaseEvent event) {
    if(actual instanceof SingleEvent singleActual) {
      VSingleEvent singleEvent = (VSingleEvent) event;
      singleEvent.setPk_key(singleActual.getPkKey());
      singleEvent.setFk_recurrentEvent(singleActual.getParentId());
      singleEvent.setHeader(singleActual.getHeader());
      singleEvent.setDescription(singleActual.getDescription());
      singleEvent.setStartDate(singleActual.getStartDate());
      singleEvent.setToDate(singleActual.getToDate());
      singleEvent.setStartTime(singleActual.getStartTime());
      singleEvent.setToTime(singleActual.getToTime());
      singleEvent.setAssociator(singleActual.getAssociator());
      singleEvent.setReminderInMinutes(singleActual.getReminderInMinutes());
      singleEvent.setNotificationIds(singleActual.getNotificationIds());
      singleEvent.setTemplate(singleActual.isTemplate());
      singleEvent.setCalendarDate(singleActual.getCalendarDate());
      // This direction also sets the event type, which writeEvent never copies; the hidden flag is
      // set only in this single-event branch.
      singleEvent.setEventType(singleActual.getEventType());
      singleEvent.setIsHidden(singleActual.isHidden());
      singleEvent.setAmount(singleActual.getAmount());
      // A fresh VItemCategory is filled only when the model has a category; otherwise the DTO
      // keeps whatever category it already had.
      if(actual.getCategory() != null) {
        VItemCategory category = new VItemCategory();
        readCategory(singleActual.getCategory(), category);
        singleEvent.setItemCategory(category);
      }
    } else if(actual instanceof RecurrentWeekEvent weekActual) {
      VRecurrentWeekEvent weekEvent = (VRecurrentWeekEvent) event;
      weekEvent.setPk_key(weekActual.getPkKey());
      weekEvent.setHeader(weekActual.getHeader());
      weekEvent.setDescription(weekActual.getDescription());
      weekEvent.setStartDate(weekActual.getStartDate());
      weekEvent.setStartTime(weekActual.getStartTime());
      weekEvent.setToDate(weekActual.getToDate());
      weekEvent.setToTime(weekActual.getToTime());
      weekEvent.setWeekdays(weekActual.getWeekdays());
      weekEvent.setFrequency(weekActual.getFrequency());
      weekEvent.setAssociator(weekActual.getAssociator());
      weekEvent.setReminderInMinutes(weekActual.getReminderInMinutes());
      weekEvent.setNotificationIds(weekActual.getNotificationIds());
      weekEvent.setTemplate(weekActual.isTemplate());
      weekEvent.setCalendarDate(weekActual.getCalendarDate());
      weekEvent.setEventType(weekActual.getEventType());
      weekEvent.setIsForever(weekActual.isForever());
      weekEvent.setAmount(weekActual.getAmount());
      if(actual.getCategory() != null) {
        VItemCategory category = new VItemCategory();
        readCategory(weekActual.getCategory(), category);
        weekEvent.setItemCategory(category);
      }
    } else if(actual instanceof RecurrentDateEvent dateActual) {
      VRecurrentDateEvent dateEvent = (VRecurrentDateEvent) event;
      dateEvent.setPk_key(dateActual.getPkKey());
      dateEvent.setHeader(dateActual.getHeader());
      dateEvent.setDescription(dateActual.getDescription());
      dateEvent.setStartDate(dateActual.getStartDate());
      dateEvent.setToDate(dateActual.getToDate());
      dateEvent.setMonth(dateActual.getMonth());
      dateEvent.setDay(dateActual.getDay());
      dateEvent.setStartTime(dateActual.getStartTime());
      dateEvent.setToTime(dateActual.getToTime());
      dateEvent.setAssociator(dateActual.getAssociator());
      dateEvent.setReminderInMinutes(dateActual.getReminderInMinutes());
      dateEvent.setNotificationIds(dateActual.getNotificationIds());
      dateEvent.setTemplate(dateActual.isTemplate());
      dateEvent.setIteration(dateActual.getIteration());
      dateEvent.setCalendarDate(dateActual.getCalendarDate());
      dateEvent.setEventType(dateActual.getEventType());
      dateEvent.setIsForever(dateActual.isForever());
      dateEvent.setAmount(dateActual.getAmount());
      if(actual.getCategory() != null) {
        VItemCategory category = new VItemCategory();
        readCategory(dateActual.getCategory(), category);
        dateEvent.setItemCategory(category);
      }
    }
  }
  /**
   * Builds a new DTO list in the model list's iteration order, creating a DTO of the matching
   * class for each event, then replaces the day's events with it. For example, [SingleEvent,
   * RecurrentDateEvent] gives [VSingleEvent, VRecurrentDateEvent]. Elements of any other type, and
   * nulls since instanceof is false for null, are skipped, so the result can be shorter than the
   * input.
   */
  public static void readEvents(List<ActualEvent> actualEvents, VCalendarDay day) {
    Iterator<ActualEvent> iterator = actualEvents.iterator();
    List<VBaseEvent> events = new ArrayList<>();
    ActualEvent actual;
    while(iterator.hasNext()) {
      actual = iterator.next();
      if(actual instanceof SingleEvent) {
        VSingleEvent event = new VSingleEvent();
        readEvent(actual, event);
        events.add(event);
      } else if(actual instanceof RecurrentWeekEvent) {
        VRecurrentWeekEvent event = new VRecurrentWeekEvent();
        readEvent(actual, event);
        events.add(event);
      } else if(actual instanceof RecurrentDateEvent) {
        VRecurrentDateEvent event = new VRecurrentDateEvent();
        readEvent(actual, event);
        events.add(event);
      }
    }
    // Set even when the result is empty, which happens if no element matched a known type.
    day.setEvents(events);
  }
  public static void readCategory(ItemCategory actualCategory, VItemCategory category) {
    category.setPk_key(actualCategory.getPkKey());
    category.setTitle(actualCategory.getTitle());
    category.setAssociator(actualCategory.getAssociator());
    category.setType(toItemType(actualCategory.getType()));
  }
  /**
   * Copies the model's key and title, then maps the type via toItemType, which throws for an
   * unmapped or null type.
   */
  public static void readItemType(ItemType actualType, VItemType type) {
    type.setPk_key(actualType.getKey());
    type.setTitle(actualType.getTitle());
    type.setType(toItemType(actualType.getType()));
  }
  /**
   * Copies count and total into the DTO, then wraps the model event in a new DTO of the matching
   * class. A null or unrecognised event leaves the nested event unset, while count and total are
   * already written.
   */
  public static void readTotalEvent(CategoryTotal total, VTotalBaseEvent event) {
    event.setNrOfItems(total.getCount());
    event.setTotalAmount(total.getTotal());
    ActualEvent actual = total.getEvent();
    if(actual instanceof SingleEvent) {
      VSingleEvent singleEvent = new VSingleEvent();
      readEvent(actual, singleEvent);
      event.setEvent(singleEvent);
    } else if(actual instanceof RecurrentWeekEvent) {
      VRecurrentWeekEvent weekEvent = new VRecurrentWeekEvent();
      readEvent(actual, weekEvent);
      event.setEvent(weekEvent);
    } else if(actual instanceof RecurrentDateEvent) {
      VRecurrentDateEvent dateEvent = new VRecurrentDateEvent();
      readEvent(actual, dateEvent);
      event.setEvent(dateEvent);
    }
  }
  /**
   * Copies count and total, then always creates a new VItemCategory from the summary's category;
   * unlike the event readers there is no null check, so a null category throws
   * NullPointerException inside readCategory.
   */
  public static void readTotalCategory(CategorySummary summary, VTotalItemCategory category) {
    category.setNrOfItems(summary.getCount());
    category.setTotalAmount(summary.getTotal());
    VItemCategory itemCategory = new VItemCategory();
    readCategory(summary.getCategory(), itemCategory);
    category.setItemCategory(itemCategory);
  }
}
